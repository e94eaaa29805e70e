/*
 * Acts as the launch gate: a first run is sent to GuideActivity, and later runs show the splash
 * layout and, when online, go through a chain of network calls before opening HomeActivity. The
 * chain runs in this order: version config (the test or production endpoint), save a randomly
 * chosen base domain, an optional server message, the version check, the keepline server time, a
 * token if none is stored, and then a 3000 ms delayed handler message. Each step starts the next
 * one only from its success callback. Any failure shows a toast and stops the chain, so the splash
 * stays on screen. The state between steps lives in MyApplication's saved domain, time, link,
 * token and user preferences. onDestroy cancels pending work by request tag and message code.
 */
package com.sylelor.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.bean.result.BaseUrlResult;
import com.sylelor.news.bean.result.ServiceTimeResult;
import com.sylelor.news.bean.result.TokenResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.dialog.ServiceErrorDialog;
import com.sylelor.news.dialog.VersionDialog;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.UpdateManager;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
	/**
	 * Message code for the delayed switch to HomeActivity. It is used both when the message is
	 * sent and when onDestroy removes it.
	 */
	private static final int SPLASH_TIME = 0x0000;
	/**
	 * Read from the "config" preferences with a default of true, so a fresh install always goes to
	 * the guide. Nothing in this class writes it back.
	 */
	private boolean isFirst;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("domain", Context.MODE_PRIVATE);
		editor = sp.edit();
		isFirst = getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("isFirst", true);

		// 判断是否第一次启动APP
		if (isFirst) {
			// The splash finishes right after starting the guide, so Back does not return to it.
			startActivity(GuideActivity.class);
			finish();
		} else {
			setContentView(R.layout.activity_splash);

			// Without a network only a toast is shown and no request is made. The splash stays
			// until the user leaves.
			if (NetManager.isNetworkConnected(getApplicationContext())) {// 网络连接
				try {
					// Tools.isExistFile() picks the test endpoint over the production one. Both
					// paths parse BaseUrlResult and then follow the same message, version and
					// keepline flow.
					if (Tools.isExistFile()) {// 判断是否是测试环境
						getTestBaseUrl();
					} else {
						getBaseUrl();
					}
				} catch (Exception e) {
				}
			} else {
				ToastUtils.showToast(getApplicationContext(),
						getResources().getString(R.string.no_network_prompt));
			}
		}
	}

	/**
	 * Starts the target screen with a fade. overridePendingTransition has to follow startActivity
	 * to apply to that transition.
	 */
	private void startActivity(Class<?> clazz) {
		startActivity(new Intent(SplashActivity.this, clazz));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void getTestBaseUrl() {
		// 测试环境
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("Referer", "http://www.referer-site.example");
		// The "test_version" tag lets onDestroy cancel this request if the splash goes away first.
		VolleyRequest.RequestAddHeadGet(this, "http://version-store.example/version_test",
				"test_version", headParams,
				new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@SuppressLint("NewApi")
					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("版本返回数据" + result);
						Gson gson = new Gson();
						try {
							final BaseUrlResult bur = gson.fromJson(result,
									BaseUrlResult.class);
							MyApplication.instance.saveDomain(bur.getDomain()
									.get(randomDomain(bur.getDomain())),
									SplashActivity.this);
							// This log calls randomDomain again, so it can print a different entry
							// than the one just saved.
							DebugUtility.showLog("保存的基地址:"
									+ bur.getDomain().get(
											randomDomain(bur.getDomain())));
							// A non-empty server message is shown first. Only choice 0 in that
							// dialog moves on to the version check; any other choice leaves the
							// chain stopped.
							if (bur.getMsg() != null
									&& !bur.getMsg().equals("")
									&& bur.getMsg().length() > 0) {
								ServiceErrorDialog.showSheet(
										SplashActivity.this,
										new ServiceErrorDialog.OnActionSheetSelected() {

											@Override
											public void onClick(int which) {
												switch (which) {
												case 0:
													showVersionDialog(bur);
													break;
												}
											}
										}, null, bur.getMsg());
							} else {
								// 判断版本
								showVersionDialog(bur);
							}
						} catch (Exception e) {
							// Any parse, null or index exception from the steps above ends up
							// here, so the flow halts after a generic error toast.
							ToastUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.error));
						}
					}

					// Versions are compared as major*1000+minor. For example, installed "2.15"
					// becomes 2015, and a server major "3" with minor "2" becomes 3002, so an
					// update is offered. The installed versionName needs at least two
					// dot-separated numeric parts.
					private void showVersionDialog(final BaseUrlResult bur) {
						PackageInfo packageInfo = Tools
								.getPackageInfo(SplashActivity.this);
						DebugUtility.showLog("versionName:"
								+ packageInfo.versionName);
						String vn[] = packageInfo.versionName.split("\\.");
						DebugUtility.showLog("split.length:" + vn.length);
						final int currVersion = Integer.parseInt(vn[0]) * 1000
								+ Integer.parseInt(vn[1]);
						DebugUtility.showLog("versionName:" + currVersion);
						int version = (Integer.parseInt(bur.getMajor()) * 1000)
								+ Integer.parseInt(bur.getMinor());
						final int minVersion = (Integer.parseInt(bur
								.getMin_major()) * 1000)
								+ Integer.parseInt(bur.getMin_minor());
						DebugUtility.showLog("version:" + version);
						DebugUtility.showLog("minVersion:" + minVersion);
						// Type "0" toasts the info text and continues. Type "1" opens the update
						// dialog. Type "2" opens the download dialog right away and never calls
						// getServiceTime. Any other type does nothing.
						if (currVersion < version) {
							if (bur.getType().equals("0")) {
								if (bur.getInfo().length() > 0) {
									ToastUtils.showToast(
											getApplicationContext(),
											bur.getInfo());
								}
								getServiceTime();
							} else if (bur.getType().equals("1")) {
								VersionDialog.showSheet(SplashActivity.this,
										new VersionDialog.OnActionSheetSelected() {

											@Override
											public void onClick(int which) {
												switch (which) {
												case 0:
													// If the installed build is below the server
													// minimum, skipping the update is refused: the
													// dialog's choice 0 finishes the activity instead of
													// continuing.
													if (currVersion < minVersion) {
														ServiceErrorDialog
																.showSheet(
																		SplashActivity.this,
																		new ServiceErrorDialog.OnActionSheetSelected() {

																			@Override
																			public void onClick(
																					int which) {
																				switch (which) {
																				case 0:
																					finish();
																					break;
																				}
																			}
																		}, null,
																		"当前版本已失效,请更新后使用!");
													} else {
														getServiceTime();
													}
													break;
												case 1:
													// Choice 1 starts the download with the server's
													// download link and closes the version dialog. The
													// chain does not continue from here.
													new UpdateManager(
															SplashActivity.this,
															bur.getDownlink())
															.showDownloadDialog();
													VersionDialog
															.dismissDialog();
													break;
												}
											}
										}, null, bur.getUrl());
							} else if (bur.getType().equals("2")) {
								new UpdateManager(SplashActivity.this,
										bur.getDownlink()).showDownloadDialog();
							}
						} else {
							// An installed version equal to or newer than the server's goes
							// straight on to fetching the server time.
							getServiceTime();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.error));
					}
				});
	}

	/**
	 * Production counterpart of getTestBaseUrl. It uses the "version" tag, and its log reads the
	 * saved domain back from MyApplication.domain rather than calling randomDomain again.
	 */
	private void getBaseUrl() {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("Referer", "http://www.referer-site.example");
		VolleyRequest.RequestAddHeadGet(this, "http://version-store.example/version", "version",
				headParams,
				new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@SuppressLint("NewApi")
					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("版本返回数据" + result);
						Gson gson = new Gson();
						try {
							final BaseUrlResult bur = gson.fromJson(result,
									BaseUrlResult.class);
							MyApplication.instance.saveDomain(bur.getDomain()
									.get(randomDomain(bur.getDomain())),
									SplashActivity.this);
							// Logs the "domain" key as stored by saveDomain, which confirms what
							// later requests will use through Tools.getDomain().
							DebugUtility.showLog("保存的基地址:"
									+ MyApplication.domain.getAll()
											.get("domain"));
							if (bur.getMsg() != null
									&& !bur.getMsg().equals("")
									&& bur.getMsg().length() > 0) {
								ServiceErrorDialog.showSheet(
										SplashActivity.this,
										new ServiceErrorDialog.OnActionSheetSelected() {

											@Override
											public void onClick(int which) {
												switch (which) {
												case 0:
													showVersionDialog(bur);
													break;
												}
											}
										}, null, bur.getMsg());
							} else {
								// 判断版本
								showVersionDialog(bur);
							}
						} catch (Exception e) {
							ToastUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.error));
						}
					}

					private void showVersionDialog(final BaseUrlResult bur) {
						PackageInfo packageInfo = Tools
								.getPackageInfo(SplashActivity.this);
						DebugUtility.showLog("versionName:"
								+ packageInfo.versionName);
						String vn[] = packageInfo.versionName.split("\\.");
						DebugUtility.showLog("split.length:" + vn.length);
						final int currVersion = Integer.parseInt(vn[0]) * 1000
								+ Integer.parseInt(vn[1]);
						DebugUtility.showLog("versionName:" + currVersion);
						int version = (Integer.parseInt(bur.getMajor()) * 1000)
								+ Integer.parseInt(bur.getMinor());
						final int minVersion = (Integer.parseInt(bur
								.getMin_major()) * 1000)
								+ Integer.parseInt(bur.getMin_minor());
						DebugUtility.showLog("version:" + version);
						DebugUtility.showLog("minVersion:" + minVersion);
						if (currVersion < version) {
							if (bur.getType().equals("0")) {
								if (bur.getInfo().length() > 0) {
									ToastUtils.showToast(
											getApplicationContext(),
											bur.getInfo());
								}
								getServiceTime();
							} else if (bur.getType().equals("1")) {
								VersionDialog.showSheet(SplashActivity.this,
										new VersionDialog.OnActionSheetSelected() {

											@Override
											public void onClick(int which) {
												switch (which) {
												case 0:
													if (currVersion < minVersion) {
														ServiceErrorDialog
																.showSheet(
																		SplashActivity.this,
																		new ServiceErrorDialog.OnActionSheetSelected() {

																			@Override
																			public void onClick(
																					int which) {
																				switch (which) {
																				case 0:
																					finish();
																					break;
																				}
																			}
																		}, null,
																		"当前版本已失效,请更新后使用!");
													} else {
														getServiceTime();
													}
													break;
												case 1:
													new UpdateManager(
															SplashActivity.this,
															bur.getDownlink())
															.showDownloadDialog();
													VersionDialog
															.dismissDialog();
													break;
												}
											}
										}, null, bur.getUrl());
							} else if (bur.getType().equals("2")) {
								new UpdateManager(SplashActivity.this,
										bur.getDownlink()).showDownloadDialog();
							}
						} else {
							getServiceTime();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.error));
					}
				});
	}

	/**
	 * 获取服务器时间
	 */
	protected void getServiceTime() {
		DebugUtility.showLog("keep_line:keepline");
		// The POST goes to the base domain saved by the version step, so it only works after
		// saveDomain has run. It carries no parameters.
		VolleyRequest.RequestPost(this, Tools.getDomain() + "keepline",
				"keep_line", null, new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("服务器时间返回数据:" + result);
						Gson gson = new Gson();
						try {
							ServiceTimeResult serviceTimeResult = gson.fromJson(result, ServiceTimeResult.class);
							// A status other than 200 is silently ignored, and the chain stops
							// here.
							if (serviceTimeResult.getStatus() == 200) {
								DebugUtility.showLog("data_time:" + serviceTimeResult.getData());
								DebugUtility.showLog("native_time:" + new Date().getTime()/1000);
								// Stores the server's time together with the local epoch seconds
								// at the moment of receipt, then saves the link data from the same
								// response.
								MyApplication.instance.saveServiceTime(serviceTimeResult.getData(),(System.currentTimeMillis()/1000)+ "");
								MyApplication.instance.saveLink(serviceTimeResult);
								// Missing user preferences or a missing "token" key trigger
								// getToken, which schedules the same 3000 ms home message on
								// success. Otherwise the message is scheduled here directly.
								if (MyApplication.user == null || MyApplication.user.getAll().get("token") == null) {
									getToken();
								}else{
									handler.sendEmptyMessageDelayed(SPLASH_TIME, 3000);
								}
							}
						} catch (Exception e) {
							ToastUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.error));
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.error));
					}
				});
	}

	/**
	 * 基地址的挑选
	 * @param domain 基地址 
	 */
	protected int randomDomain(ArrayList<String> domain) {
		// Math.random() is in [0,1), so the index is normally 0 to size-1. For example, with size
		// 3 and 0.7: 2.1 is truncated to 2. The two clamps keep the result in range. An empty list
		// returns 0, and the caller's get(0) then throws into its catch block.
		int random = (int) (Math.random() * domain.size());
		if (random >= domain.size()) {
			random = domain.size() - 1;
		}
		if (random < 0) {
			random = 0;
		}
		return random;
	}

	/**
	 * token获取
	 */
	private void getToken() {
		// The sign is the SHA hex of Tools.getRealTime() written as a decimal string. It is sent
		// as the only parameter.
		String sign = EncryptUtils.encryptToSHA(Tools.getRealTime() + "");
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sign);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sign", sign);

		VolleyRequest.RequestPost(this, Tools.getDomain() + "auth",
				"token", params, new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("token返回数据" + result);
						Gson gson = new Gson();
						try {
							TokenResult tr = gson.fromJson(result,
									TokenResult.class);
							// Only status 200 saves the token and schedules HomeActivity. Other
							// statuses are only logged, so the splash stays.
							if (tr.getStatus() == 200) {
								DebugUtility.showLog("获取token成功");
								MyApplication.instance.saveToken(tr);
								handler.sendEmptyMessageDelayed(SPLASH_TIME, 3000);
							}else{
								DebugUtility.showLog("获取token失败");
							}
						} catch (Exception e) {
							// A parse failure and a network error both show the no_token message.
							ToastUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.no_token));
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.no_token));
					}
				});
	}

	/**
	 * Created as a field on the UI thread, so the no-argument Handler posts to the main looper.
	 * The delayed message is handled where activity calls are allowed.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPLASH_TIME:
				// Finishes the splash before starting HomeActivity, so Back from home exits
				// instead of returning here.
				finish();
				startActivity(HomeActivity.class);
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message stops a delayed HomeActivity launch after the splash is
		// gone. Cancelling every request tag used in this class stops callbacks that would show
		// toasts or dialogs for a destroyed activity.
		handler.removeMessages(SPLASH_TIME);
		if(MyApplication.getHttpQueues() != null){
			MyApplication.getHttpQueues().cancelAll("token");
			MyApplication.getHttpQueues().cancelAll("keep_line");
			MyApplication.getHttpQueues().cancelAll("version");
			MyApplication.getHttpQueues().cancelAll("test_version");
		}
	}
}
