/*
 * Shows a list fetched from the server's redbags endpoint for the signed-in user. onCreate lays
 * out the screen and calls getData, which checks the network and then calls toGetData. That method
 * signs the stored token with the current time and posts it with the tag "redbags". The success
 * callback fills the list through DailyRedMainAdapter and shows or hides a prompt, while other
 * statuses produce toasts or a return to login. onDestroy cancels queued requests by tag.
 */
package com.sylelor.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseFragmentActivity;
import com.sylelor.news.adapter.DailyRedMainAdapter;
import com.sylelor.news.bean.result.DailyRedListResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;
import com.sylelor.news.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DailyRedActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView iv_top_common_return;
	private TextView tv_top_common_title, tv_daily_red_prompt;
	private MyListView mlv_daily_red_list;
	private ArrayList<String> ids;
	/**
	 * Null until the first successful response, then reused.
	 */
	private DailyRedMainAdapter dailyRedMainAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_red);
		ids = new ArrayList<String>();
		findView();
		initView();
		getData();
	}

	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		mlv_daily_red_list = (MyListView) findViewById(R.id.mlv_daily_red_list);
		tv_daily_red_prompt = (TextView) findViewById(R.id.tv_daily_red_prompt);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.daily_red);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void getData() {
		// Without a network only a toast is shown and no request is made; an exception from
		// toGetData is swallowed.
		if (NetManager.isNetworkConnected(getApplicationContext())) {
			try {
				toGetData();
			} catch (Exception e) {
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.no_network_prompt));
		}
	}

	private void toGetData() {
		String sign = "token=" + MyApplication.user.getAll().get("token");
		// The hash input is token + "token=" + token + Tools.getRealTime() + token; with token "t"
		// it reads "ttoken=t" followed by the time and a final "t". Only the token and this hash
		// are sent.
		String signSure = EncryptUtils.encryptToSHA(MyApplication.user.getAll()
				.get("token")
				+ sign
				+ Tools.getRealTime()
				+ MyApplication.user.getAll().get("token"));

		DebugUtility.showLog("sha1加密前:"
				+ MyApplication.user.getAll().get("token") + sign
				+ Tools.getRealTime()
				+ MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + signSure);
		DebugUtility.showLog("设备imei:"
				+ Tools.getPhoneImei(getApplicationContext()));

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", (String) MyApplication.user.getAll()
				.get("token"));
		DebugUtility.showLog("本地token:"
				+ MyApplication.user.getAll().get("token"));
		paramsMap.put("sign", signSure);
		// The tag "redbags" is the one cancelled in onDestroy.
		VolleyRequest.RequestPost(this, Tools.getDomain() + "redbags",
				"redbags", paramsMap, new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						Gson gson = new Gson();
						DebugUtility.showLog("红包活动列表返回数据:" + result);
						try {
							DailyRedListResult drr = gson.fromJson(result,
									DailyRedListResult.class);
							if (drr.getStatus() == 200) {
								DebugUtility.showLog("返回成功");
								// The adapter is built once, from the first successful list; a
								// later success only calls notifyDataSetChanged on the existing
								// adapter.
								if (dailyRedMainAdapter == null) {
									dailyRedMainAdapter = new DailyRedMainAdapter(
											DailyRedActivity.this,
											drr.getData());
									mlv_daily_red_list
											.setAdapter(dailyRedMainAdapter);
								} else {
									dailyRedMainAdapter.notifyDataSetChanged();
								}

								// The prompt is visible only when the list holds at least one
								// entry; a null or empty list hides it.
								if (drr.getData() != null
										&& drr.getData().size() > 0) {
									tv_daily_red_prompt
											.setVisibility(View.VISIBLE);
								} else {
									tv_daily_red_prompt.setVisibility(View.GONE);
								}
							} else if (drr.getStatus() == 100) {
								ToastUtils.showToast(getApplicationContext(),
										"参数错误");
							} else if (drr.getStatus() == 300) {
								// Status 300 closes this screen, clears the stored user data and
								// opens LoginActivity with a fade.
								finish();
								ToastUtils.showToast(getApplicationContext(),
										"认证过期，需重新登录");
								MyApplication.instance
										.clearUserInfo(DailyRedActivity.this);
								startActivity(DailyRedActivity.this,
										LoginActivity.class);
							} else if (drr.getInfo().length() > 0) {
								// Any other status shows the server's info when it is non-empty; a
								// null info or unparsable JSON falls into the catch and shows the
								// generic error.
								ToastUtils.showToast(getApplicationContext(),
										drr.getInfo());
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests are cancelled by tag; "redbags" matches the request sent by toGetData.
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("redbags");
			MyApplication.getHttpQueues().cancelAll("redbagslog");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens cls with a fade transition; the context is cast to Activity, so callers must pass one.
	 */
	private void startActivity(Context context,
			@SuppressWarnings("rawtypes") Class cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
}
