/*
 * Collects a feedback message with one of two categories and posts it to the server. Tapping
 * either category row swaps the selection icons and sets type. Tapping the commit button trims the
 * text, rejects it when empty, checks the network and calls commitFeedback. That method signs
 * type, content and the stored token with the current time and posts them tagged "feedback", a tag
 * that onDestroy cancels. The response callback maps the returned status to a toast and closes the
 * screen on success.
 */
package com.sylelor.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_top_common_return, iv_feedback_problem,
			iv_feedback_business;
	private TextView tv_top_common_title, tv_feedback_commit;
	private LinearLayout ll_feedback_problem, ll_feedback_business;
	private EditText et_feedback_content;
	private String content;
	/**
	 * The category sent to the server: 0 for the problem row, which is the default, and 1 for the
	 * business row.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		findView();
		initView();
	}

	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_feedback_problem = (ImageView) findViewById(R.id.iv_feedback_problem);
		iv_feedback_business = (ImageView) findViewById(R.id.iv_feedback_business);
		tv_feedback_commit = (TextView) findViewById(R.id.tv_feedback_commit);
		ll_feedback_problem = (LinearLayout) findViewById(R.id.ll_feedback_problem);
		ll_feedback_business = (LinearLayout) findViewById(R.id.ll_feedback_business);
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.feedback);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		ll_feedback_problem.setOnClickListener(this);
		ll_feedback_business.setOnClickListener(this);
		tv_feedback_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback_problem:
			iv_feedback_problem.setImageResource(R.drawable.feed_selected);
			iv_feedback_business.setImageResource(R.drawable.feed_normal);
			type = 0;
			break;
		case R.id.ll_feedback_business:
			iv_feedback_problem.setImageResource(R.drawable.feed_normal);
			iv_feedback_business.setImageResource(R.drawable.feed_selected);
			type = 1;
			break;
		case R.id.tv_feedback_commit:
			content = et_feedback_content.getText().toString().trim();
			// Text that is empty after trimming moves focus to the field and shows feedback_error;
			// nothing is sent.
			if (content == null | content.equals(null) | content.equals("")) {
				et_feedback_content.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.feedback_error));
			} else {
				// 调用反馈接口
				if (NetManager.isNetworkConnected(getApplicationContext())) {
					// Exceptions thrown while building or queuing the request are swallowed
					// without a message.
					try {
						commitFeedback();
					} catch (Exception e) {
					}
				} else {
					ToastUtils.showToast(getApplicationContext(), getResources()
							.getString(R.string.no_network_prompt));
				}
			}
			break;
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void commitFeedback() {

		String sign = "type=" + type + "&content=" + content + "&token="
				+ MyApplication.user.getAll().get("token");
		// The hash input is type + the query string + Tools.getRealTime() + token; for type 0,
		// content "hi" and token "t" it is "0type=0&content=hi&token=t" followed by the time and a
		// final "t".
		String signSure = EncryptUtils.encryptToSHA(type + sign
				+ Tools.getRealTime() + MyApplication.user.getAll().get("token"));

		DebugUtility.showLog("type:" + type);
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + signSure);
		DebugUtility.showLog("设备imei:"
				+ Tools.getPhoneImei(getApplicationContext()));

		Map<String, String> paramsMap = new HashMap<String, String>();
		// The type is sent as its decimal string, "0" or "1".
		paramsMap.put("type", type + "");
		paramsMap.put("content", content);
		paramsMap.put("token", (String) MyApplication.user.getAll()
				.get("token"));
		DebugUtility.showLog("本地token:"
				+ MyApplication.user.getAll().get("token"));
		paramsMap.put("sign", signSure);
		VolleyRequest.RequestPost(this, Tools.getDomain() + "feedback",
				"feedback", paramsMap, new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						Gson gson = new Gson();
						DebugUtility.showLog("意见反馈返回数据:" + result);
						try {
							Result r = gson.fromJson(result, Result.class);
							
							// 200 shows a success toast and closes the screen; 100 and 500 show
							// fixed messages; any other status shows the server's info when it is
							// non-empty. A parse failure or a null info is caught and shows the
							// generic error.
							if (r.getStatus() == 200) {
								ToastUtils.showToast(getApplicationContext(),
										"反馈成功");
								finish();
							} else if (r.getStatus() == 100) {
								ToastUtils.showToast(getApplicationContext(),
										"参数错误");
							} else if (r.getStatus() == 500) {
								ToastUtils.showToast(getApplicationContext(),
										"禁止注册，接口认证失败");
							} else if (r.getInfo().length() > 0) {
								ToastUtils.showToast(getApplicationContext(),
										r.getInfo());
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
		// "feedback" matches the tag of the request sent by commitFeedback.
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("feedback");
		}
	}
}
