/*
 * Edits the user's nickname: the screen opens with the value passed in the intent extra nickname,
 * the delete icon clears the field, and save checks the trimmed text and posts it to the editInfo
 * endpoint. The request carries the session token and a sign value, a SHA digest of the nickname,
 * the parameter string nickname=...&token=..., Tools.getRealTime() and the token. Only a status
 * 201 reply stores the new nickname through MyApplication.instance.saveNickName; status 200 also
 * reports success and closes the screen but stores nothing here.
 */
package com.sylelor.news.activity;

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

/***
 * 
 * 昵称Activity
 * 
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_top_common_return, iv_nickname_delete; // 标题栏返回按钮
	private TextView tv_top_common_title,tv_nickname_save; // 标题栏标题
	private EditText et_nickname_modify;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		findView();
		initView();
	}

	// 获取布局文件中的控件id
	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_nickname_delete=(ImageView) findViewById(R.id.iv_nickname_delete);
		tv_nickname_save=(TextView) findViewById(R.id.tv_nickname_save);
		et_nickname_modify=(EditText) findViewById(R.id.et_nickname_modify);
		iv_top_common_return.setVisibility(View.VISIBLE); // 标题栏返回按钮
		tv_top_common_title.setText(R.string.nickname);
		// The intent extra under the key nickname fills the field, so editing starts from that
		// value.
		et_nickname_modify.setText(getIntent().getStringExtra("nickname"));   //上一个页面传递的昵称
		et_nickname_modify.requestFocus();
	}

	// 初始化点击、数据等
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		iv_nickname_delete.setOnClickListener(this);
		tv_nickname_save.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return: // 标题栏返回按钮
			finish();
			break;
		case R.id.iv_nickname_delete: //清空昵称
			et_nickname_modify.setText("");
			break;
		case R.id.tv_nickname_save: //保存昵称
			modifyNickName();
			break;
		default:
			break;
		}
	}

	/**
	 * A nickname that is empty after trimming, for example three spaces, focuses the field and
	 * shows the input prompt; any other value is sent only when the network is connected.
	 */
	private void modifyNickName() {
		nickname = et_nickname_modify.getText().toString().trim();
		if (nickname == null | nickname.equals(null) | nickname.equals("")) {
			et_nickname_modify.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.input_nickname));
		}else if (NetManager.isNetworkConnected(getApplicationContext())) {
			// Exceptions thrown while building or sending the request are caught here and show no
			// message.
			try {
				toModifyNickName();
			} catch (Exception e) {
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.no_network_prompt));
		}
		
	}

	private void toModifyNickName() {
		String param_sha1 = "nickname="+nickname+"&token=" + MyApplication.user.getAll().get("token");
		String sha1 = EncryptUtils.encryptToSHA(nickname + param_sha1
				+ Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sha1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		params.put("token",(String) MyApplication.user.getAll().get("token"));
		params.put("sign", sha1);
		String url = Tools.getDomain() + "editInfo";
		// The string nickname is passed to RequestPost as the tag of this request.
		VolleyRequest.RequestPost(this, url, "nickname", params,
				new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("修改昵称返回数据:" + result);
						Gson gson = new Gson();
						try {
							Result res = gson.fromJson(result, Result.class);
							// Status 200 and 201 both show the success toast and close the screen,
							// but only 201 saves the nickname locally; 150 reports failure, and
							// any other status shows the server's info text when it is non-empty.
							if (res.getStatus() == 200) {
								ToastUtils.showToast(getApplicationContext(), "修改成功");
								finish();
							} else if (res.getStatus() == 150) {
								ToastUtils.showToast(getApplicationContext(), "修改失败");
							} else if (res.getStatus() == 201) {
								ToastUtils.showToast(getApplicationContext(), "修改成功");
								MyApplication.instance.saveNickName(nickname);
								finish();
							} else {
								if (res.getInfo().length() > 0) {
									ToastUtils.showToast(getApplicationContext(),
											res.getInfo());
								}
							}
						} catch (Exception e) {
							// A reply that Gson cannot parse, or a null info on an unlisted
							// status, ends here with the generic error toast.
							ToastUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.error));
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// Request errors show the same generic error string as an unparseable
						// reply.
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.error));
					}
				});
	}

}
