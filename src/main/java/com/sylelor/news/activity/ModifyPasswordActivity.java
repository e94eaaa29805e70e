/*
 * Lets a signed-in user change the password: tapping the get-code button posts the stored mobile
 * number to the sendsms endpoint, and the confirm button or Enter in any field checks the three
 * inputs and posts them to forgetpwd. Both requests carry the session token and a sign value built
 * the same way: a SHA digest of the main value, the query-style parameter string,
 * Tools.getRealTime() and the token. A successful code request starts codeHandler, which counts
 * down once a second and keeps the code button disabled until it reaches zero. onDestroy stops the
 * countdown and cancels both requests by the tags they were sent with.
 */
package com.sylelor.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.bean.model.Result;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/***
 * 
 * 修改密码Activity
 * 
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener {
	private ImageView iv_top_common_return;// 标题栏返回按钮
	private TextView tv_top_common_title; // 标题栏标题
	private EditText et_modify_code, et_modify_password,et_modify_sure_password;
	private TextView tv_modify_get_code, tv_modify_sure;
	/**
	 * modifyPassword fills code, password and sure_password from the inputs, and toModifyPassword
	 * reads them when it builds the request; findView sets phone from stored user info.
	 */
	private String phone, code, password, sure_password;
	/**
	 * Seconds left on the code-button countdown; codeHandler lowers it before each display and
	 * sets it back to 60 when it reaches zero.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		findView();
		initView();
	}

	// 获取布局文件中的控件id
	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		et_modify_code = (EditText) findViewById(R.id.et_modify_code);
		tv_modify_get_code = (TextView) findViewById(R.id.tv_modify_get_code);
		tv_modify_sure = (TextView) findViewById(R.id.tv_modify_sure);
		et_modify_password = (EditText) findViewById(R.id.et_modify_password);
		et_modify_sure_password = (EditText) findViewById(R.id.et_modify_sure_password);
		iv_top_common_return.setVisibility(View.VISIBLE); // 标题栏返回按钮
		tv_top_common_title.setText(R.string.modify_password);
		// The mobile number comes from the userInfoSp preferences, while the token used by both
		// requests comes from MyApplication.user.
		phone=(String) MyApplication.userInfoSp.getAll().get("mobile");
	}

	// 初始化点击、数据等
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_modify_get_code.setOnClickListener(this);
		tv_modify_sure.setOnClickListener(this);
		// All three fields share onKey, so Enter in any of them submits the whole form.
		et_modify_code.setOnKeyListener(this);
		et_modify_password.setOnKeyListener(this);
		et_modify_sure_password.setOnKeyListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return: // 标题栏返回按钮
			finish();
			break;
		case R.id.tv_modify_get_code: // 获取验证码
			if (NetManager.isNetworkConnected(getApplicationContext())) {
				try {
					// The button is recoloured before the request is sent; only a status 131 reply
					// or the end of the countdown turns it back to tab_title_red.
					tv_modify_get_code.setBackgroundColor(getResources()
							.getColor(R.color.verification_code_color));
					getCode();
				} catch (Exception e) {
				}
			} else {
				ToastUtils.showToast(getApplicationContext(),
						getResources().getString(R.string.no_network_prompt));
			}
			break;
		case R.id.tv_modify_sure: //确定修改密码
			modifyPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure focuses its field and shows one toast.
	 * For example, a code of 12345 fails the exactly-6-characters check, and a password of abc
	 * fails the 6-to-19 range, so nothing is sent until every check passes and the network is up.
	 */
	private void modifyPassword() {
		code = et_modify_code.getText().toString().trim();
		password = et_modify_password.getText().toString().trim();
		sure_password = et_modify_sure_password.getText().toString().trim();
		if (code == null | code.equals(null) | code.equals("")) {
			et_modify_code.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_verification_code));
		} else if (code.length() != 6) {
			et_modify_code.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.verification_code_error));
		} else if ((password == null | password.equals(null) | password
				.equals(""))) {
			et_modify_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_password));
		} else if (password.length() < 6 | password.length() > 19) {
			et_modify_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_password20));
		} else if (sure_password == null | sure_password.equals(null) | sure_password.equals("")) {
			et_modify_sure_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_sure_password));
		} else if (sure_password.length() < 6 | sure_password.length() > 19) {
			et_modify_sure_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_sure_password20));
		} else if (!(password.equals(sure_password))) {
			et_modify_sure_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_not_consistent));
		} else if (NetManager.isNetworkConnected(getApplicationContext())) {
			// Exceptions thrown while building or sending the request are caught here and show no
			// message.
			try {
				toModifyPassword();
			} catch (Exception e) {
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.no_network_prompt));
		}
	}

	private void toModifyPassword() {
		// The signed string lists the same four values as params, in the order newpwd, renewpwd,
		// yzm, token; the digest input puts the new password in front and adds the time and the
		// token again at the end.
		String param_sha1 = "newpwd=" + password + "&renewpwd=" + sure_password + "&yzm=" + code + "&token="
				+ MyApplication.user.getAll().get("token");
		String sha1 = EncryptUtils.encryptToSHA(password + param_sha1
				+ Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sha1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("newpwd", password);
		params.put("renewpwd", sure_password);
		params.put("yzm", code);
		params.put("token",(String) MyApplication.user.getAll().get("token"));
		params.put("sign", sha1);
		String url = Tools.getDomain() + "forgetpwd";
		// The string modifypassword tags this request, and onDestroy cancels it by the same
		// string.
		VolleyRequest.RequestPost(this, url, "modifypassword", params,
				new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("修改密码返回数据:" + result);
						Gson gson = new Gson();
						try {
							Result res = gson.fromJson(result, Result.class);
							// Status 200 shows the success toast and closes the screen; 102, 111
							// and 150 each show a fixed message; any other status shows the
							// server's info text if it is non-empty.
							if (res.getStatus() == 200) {
								ToastUtils.showToast(getApplicationContext(), "修改成功");
								finish();
							} else if (res.getStatus() == 102) {
								ToastUtils.showToast(getApplicationContext(), "账号不存在");
							} else if (res.getStatus() == 111) {
								ToastUtils.showToast(getApplicationContext(), "验证码错误");
							} else if (res.getStatus() == 150) {
								ToastUtils.showToast(getApplicationContext(), "修改失败");
							} else {
								if (res.getInfo().length() > 0) {
									ToastUtils.showToast(getApplicationContext(),
											res.getInfo());
								}
							}
						} catch (Exception e) {
							// A reply that Gson cannot parse, or a null info on an unlisted
							// status, ends here with the generic error string.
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

	// 获取手机验证码
	private void getCode() {
		// Signed the same way as toModifyPassword, but over the mobile number: phone, then
		// mobile=...&token=..., then the time and the token.
		String param_sha1 = "mobile="+ phone+"&token=" + MyApplication.user.getAll().get("token");
		String sha1 = EncryptUtils.encryptToSHA(phone + param_sha1
				+ Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sha1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("token",(String) MyApplication.user.getAll().get("token"));
		params.put("sign", sha1);
		String url = Tools.getDomain() + "sendsms";
		VolleyRequest.RequestPost(this, url, "code", params,
				new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("验证码返回数据:" + result);
						Gson gson = new Gson();
						try {
							Result res = gson.fromJson(result, Result.class);
							if (res.getStatus() == 200) {
								// Starts the countdown; the first message takes count from 60 to
								// 59, so the button shows 59s and stays disabled.
								codeHandler.sendEmptyMessage(0);
								ToastUtils.showToast(getApplicationContext(),
										"验证码发送成功");
							} else if (res.getStatus() == 100) {
								ToastUtils.showToast(getApplicationContext(),
										"参数错误");
							} else if (res.getStatus() == 131) {
								// Status 131 starts no countdown, so the button is re-enabled and
								// recoloured here at once.
								tv_modify_get_code
										.setBackgroundColor(getResources().getColor(
												R.color.tab_title_red));
								tv_modify_get_code.setText("发送验证码");// 恢复按钮的状态
								tv_modify_get_code.setEnabled(true);
								ToastUtils.showToast(getApplicationContext(),
										"验证码未过期");
							} else if (res.getStatus() == 132) {
								ToastUtils.showToast(getApplicationContext(),
										"发送短信失败");
							} else if (res.getStatus() == 160) {
								if (res.getInfo().length() > 0) {
									ToastUtils.showToast(getApplicationContext(),
											res.getInfo());
								}
							} else {
								ToastUtils.showToast(getApplicationContext(),
										"获取数据错误");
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
	 * Each message lowers count. While count stays above zero, the button shows the seconds left,
	 * stays disabled and posts the next message one second later, so starting from 60 it shows 59
	 * down to 1 over about 59 seconds before resetting.
	 */
	private Handler codeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			count--;
			if (count > 0) {
				tv_modify_get_code.setText("获取中(" + count + "s)");
				tv_modify_get_code.setEnabled(false);
				tv_modify_get_code.setBackgroundColor(getResources().getColor(
						R.color.verification_code_color));
				codeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				tv_modify_get_code.requestFocus();
				// Setting count back to 60 lets a later successful request run a full countdown
				// again.
				count = 60;
				tv_modify_get_code.setBackgroundColor(getResources().getColor(
						R.color.tab_title_red));
				tv_modify_get_code.setText("重新获取");// 恢复按钮的状态
				tv_modify_get_code.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops the countdown from touching the views after the activity
		// is destroyed.
		codeHandler.removeMessages(0);
		// Cancels by the same tags that getCode and toModifyPassword passed to RequestPost.
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("code");
			MyApplication.getHttpQueues().cancelAll("modifypassword");
		}
	}

	/**
	 * Opens clazz with the fade_in and fade_out transition instead of the default one.
	 */
	private void startActivity(Class clazz) {
		Intent newIntent = new Intent(this, clazz);
		startActivity(newIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// 按键接听事件
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER: //回车键按下，提交修改密码
			// Only the key-down event submits, so one Enter press runs modifyPassword once rather
			// than once for the down event and again for the up event.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				modifyPassword();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the key event unconsumed, so the field still handles it as usual.
		return false;
	}
}
