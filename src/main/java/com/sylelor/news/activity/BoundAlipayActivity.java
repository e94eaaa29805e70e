/*
 * Lets a signed-in user bind a payment account by entering an account number and a full name, then
 * posting both to the server. A tap on the confirm button runs onClick, which validates the two
 * fields, checks the network and calls toBoundAlipay. That method builds a SHA signature from the
 * inputs, the current time and the stored token, and sends a POST tagged "binkbank". The response
 * callback acts on the returned status, and onDestroy cancels any request still carrying that tag.
 */
package com.sylelor.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class BoundAlipayActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_top_common_return;
	private TextView tv_top_common_title, tv_bound_sure;
	private EditText et_alipay_account, et_alipay_name;
	/**
	 * Trimmed input copied from the two fields on each confirm tap; toBoundAlipay and its response
	 * callback read these fields rather than the views.
	 */
	private String account, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_alipay);
		findView();
		initView();
	}

	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_bound_sure = (TextView) findViewById(R.id.tv_bound_sure);
		et_alipay_account = (EditText) findViewById(R.id.et_alipay_account);
		et_alipay_name = (EditText) findViewById(R.id.et_alipay_name);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.bound_alipay);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_bound_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bound_sure:
			account = et_alipay_account.getText().toString().trim();
			name = et_alipay_name.getText().toString().trim();

			// The checks run in order and only the first failure is reported, with focus moved to
			// that field; for example an account of "1234" passes the empty check but fails the
			// length check (4 < 5) and shows account_error.
			boolean isNotLegal = false;

			if (account == null | account.equals(null) | account.equals("")) {
				isNotLegal = true;
				et_alipay_account.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.account_hint));
			} else if (account.length() < 5) {
				isNotLegal = true;
				et_alipay_account.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.account_error));
			} else if (name == null | name.equals(null) | name.equals("")) {
				isNotLegal = true;
				et_alipay_name.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.full_name));
			} else if (name.length() < 2) {
				isNotLegal = true;
				et_alipay_name.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.full_name_error));
			}

			// The request is sent only when all four checks pass and a network is available; any
			// exception thrown while building or queuing it is swallowed without a message.
			if (!isNotLegal) {
				if (NetManager.isNetworkConnected(getApplicationContext())) {
					try {
						toBoundAlipay();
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

	private void toBoundAlipay() {

		String sign = "name=" + name + "&bank=" + account + "&token="
				+ MyApplication.user.getAll().get("token");
		// The hash input is name + the query string + Tools.getRealTime() + token; with name "ab",
		// account "12345" and token "t" the query string is "name=ab&bank=12345&token=t", and the
		// input is "ab" plus that string, the time and a final "t". Only the hash is sent, not the
		// query string.
		String signSure = EncryptUtils.encryptToSHA(name + sign
				+ Tools.getRealTime() + MyApplication.user.getAll().get("token"));

		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + signSure);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("name", name);
		paramsMap.put("bank", account);
		paramsMap.put("token", (String) MyApplication.user.getAll().get(
				"token"));
		DebugUtility.showLog("本地token:"
				+ MyApplication.user.getAll().get("token"));
		paramsMap.put("sign", signSure);
		// The tag "binkbank" must match the one cancelled in onDestroy.
		VolleyRequest.RequestPost(this, Tools.getDomain() + "bindBank",
				"binkbank", paramsMap, new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						Gson gson = new Gson();
						DebugUtility.showLog("绑定返回数据:" + result);
						try {
							// Statuses 200 and 201 both show a success toast. 200 saves the
							// account locally and closes the screen, while 201 closes it and opens
							// WithdrawalsActivity. 300 clears the stored user data and opens
							// LoginActivity. Any other status shows the server's info text when it
							// is non-empty. A parse failure or a null info falls into the catch
							// and shows the generic error.
							Result lr = gson.fromJson(result, Result.class);
							if (lr.getStatus() == 200) {
								ToastUtils.showToast(getApplicationContext(),
										"绑定成功");
								finish();
								// This runs after finish() because finish only schedules the
								// close; the account field still holds the value that was bound.
								MyApplication.instance.saveAlipay(account);
							} else if (lr.getStatus() == 100) {
								ToastUtils.showToast(getApplicationContext(),
										"参数错误");
							} else if (lr.getStatus() == 300) {
								finish();
								ToastUtils.showToast(getApplicationContext(),
										"认证过期，需重新登录");
								MyApplication.instance
										.clearUserInfo(BoundAlipayActivity.this);
								startActivity(BoundAlipayActivity.this,
										LoginActivity.class);
							} else if (lr.getStatus() == 201) {
								ToastUtils.showToast(getApplicationContext(),
										"绑定成功");
								finish();
								Intent intent = new Intent(
										BoundAlipayActivity.this,
										WithdrawalsActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in,
										R.anim.fade_out);
							} else if (lr.getInfo().length() > 0) {
								ToastUtils.showToast(getApplicationContext(),
										lr.getInfo());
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
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("binkbank");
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
