/*
 * Lets a user reset a forgotten password in two steps: first request an SMS code for a phone
 * number, then submit that code with a new password typed twice. Button clicks and the Enter key
 * go through onClick and onKey, which cache the phone field and then validate locally. When the
 * network is up, they hand off to getCode or toForgetPassword. Both of those build a signed
 * parameter map, post it through VolleyRequest and branch on the numeric status of the parsed
 * Result. codeHandler runs a per-second countdown on the get-code button after a successful send,
 * and onDestroy stops it and cancels both tagged requests.
 */
package com.sylelor.news.activity;

import android.app.Activity;
import android.content.Context;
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

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener{
	
	private  ImageView iv_top_common_return;
	private  TextView tv_top_common_title;
	private  TextView tv_forget_get_code;
	private  TextView tv_forget_sure;
	private  EditText et_forget_phone;
	private  EditText et_forget_code;
	private  EditText et_forget_password;
	private  EditText et_forget_sure_password;
	/**
	 * Seconds left on the get-code countdown; it starts at 60 and is put back to 60 when a
	 * countdown ends, so every run starts from the same value.
	 */
	private int count = 60;
	/**
	 * Trimmed field inputs shared across methods; phone is written by onClick and onKey, while
	 * code and both passwords are written by forgetPassword just before validation.
	 */
	private String phone;
	private String code;
	private String password;
	private String sure_password;
	//验证码倒计时
	private Handler codeHandler = new Handler() {
		// Each message decrements count before checking it, so the first tick shows 59; while
		// count stays above 0 the handler posts itself again one second later, giving labelled
		// ticks from 59 down to 1 before the button is re-enabled. Built without a Looper
		// argument, it runs on the thread that constructs the activity.
		public void handleMessage(Message msg) {
			count--;
			if(count>0){
				tv_forget_get_code.setText("获取中("+count+"s)");
				tv_forget_get_code.setEnabled(false);
				codeHandler.sendEmptyMessageDelayed(0, 1000);
				tv_forget_get_code.setBackgroundColor(getResources().getColor(R.color.verification_code_color));
			}else{
				// Countdown finished: the button gets its red background back, takes focus and
				// shows a retry label, and count is reset so a later send starts again at 60.
				tv_forget_get_code.setBackgroundColor(getResources().getColor(R.color.tab_title_red));
				tv_forget_get_code.requestFocus();
				count=60;
				tv_forget_get_code.setText("重新获取");
				tv_forget_get_code.setEnabled(true);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// findView must run after setContentView so the ids resolve, and initView after findView
		// because it attaches listeners to the views found there.
		findView();
		initView();
	}

	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_forget_get_code = (TextView) findViewById(R.id.tv_forget_get_code);
		tv_forget_sure = (TextView) findViewById(R.id.tv_forget_sure);
		et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
		et_forget_code = (EditText) findViewById(R.id.et_forget_code);
		et_forget_password = (EditText) findViewById(R.id.et_forget_password);
		et_forget_sure_password = (EditText) findViewById(R.id.et_forget_sure_password);
		
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.forget_pwd);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_forget_get_code.setOnClickListener(this);
		tv_forget_sure.setOnClickListener(this);
		et_forget_phone.setOnKeyListener(this);
		et_forget_code.setOnKeyListener(this);
		et_forget_password.setOnKeyListener(this);
		et_forget_sure_password.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone is read on every click, before the switch, so both the code request and
		// forgetPassword see the current field content.
		phone = et_forget_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.tv_forget_get_code:
			// An empty phone stops here; otherwise Tools.isMobile decides whether the number
			// format is accepted before any network check.
			if((phone==null|phone.equals(null)|phone.equals(""))){
				et_forget_phone.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_phone));
			}else {
				if(Tools.isMobile(phone)){
					if (NetManager.isNetworkConnected(getApplicationContext())) {
						try {
							// The button takes the countdown colour before the request is sent; it
							// returns to red when the countdown ends or the server answers 131.
							tv_forget_get_code.setBackgroundColor(getResources().getColor(R.color.verification_code_color));
							getCode();
						} catch (Exception e) {
							
						}
					}else{
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
					}
				}else{
					et_forget_phone.requestFocus();
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_correct_phone));
				}
			}
			break;
		case R.id.tv_forget_sure:
			forgetPassword();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The sign is an SHA hash of phone, then the query-style prestr, then Tools.getRealTime(),
		// then the token; for phone P and token T that is P + "mobile=P&token=T" + time + T. The
		// same phone and token also go into params as separate fields.
		String prestr = "mobile="+phone+"&token="+MyApplication.user.getAll().get("token");
		 String sign = EncryptUtils.encryptToSHA(phone+prestr+Tools.getRealTime()+MyApplication.user.getAll().get("token"));
		 DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
		 DebugUtility.showLog("sha1加密后:"+sign);
		 Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			params.put("token",  (String) MyApplication.user.getAll().get("token"));
			params.put("sign",  sign);
			
			// Posts to the sendsms path under Tools.getDomain(); the string "code" passed here is
			// the same one onDestroy hands to cancelAll.
			VolleyRequest.RequestPost(ForgetPasswordActivity.this, Tools.getDomain()+"sendsms", "code", params, new VolleyInterFace(ForgetPasswordActivity.this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {
				@Override
				public void onMySuccess(String result) {
					DebugUtility.showLog("验证码返回数据:"+result);
					Gson gson = new Gson();
					try {
						Result r = gson.fromJson(result, Result.class);
						// Only status 200 starts the countdown. 131 re-enables the button at once
						// with a send label, 160 shows the server's info only when it is
						// non-empty, and unlisted statuses get a generic error toast; a body that
						// Gson cannot turn into a Result ends in the catch.
						if(r.getStatus()==200){
							codeHandler.sendEmptyMessage(0);
							ToastUtils.showToast(getApplicationContext(), "验证码发送成功");
						}else if(r.getStatus()==100){//参数错误 
							ToastUtils.showToast(getApplicationContext(), "参数错误");
						}else if(r.getStatus()==131){//还在有效时间 
							tv_forget_get_code.setBackgroundColor(getResources().getColor(R.color.tab_title_red));
							tv_forget_get_code.setText("发送验证码");
							tv_forget_get_code.setEnabled(true);
							ToastUtils.showToast(getApplicationContext(), "验证码未过期");
						}else if(r.getStatus()==132){//发送失败
							ToastUtils.showToast(getApplicationContext(), "发送短信失败");
						}else if(r.getStatus()==160){//提示
							if(r.getInfo().length()>0){
								ToastUtils.showToast(getApplicationContext(), r.getInfo());
							}
						}else {
							ToastUtils.showToast(getApplicationContext(), "获取数据错误");
						}
						
					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
				}
			});
	}
	
	/**
	 * 忘记密码
	 */
	private void forgetPassword() {
		// Checks run in a fixed order and stop at the first failure, focusing the failing field
		// and showing its message. The order is: phone present, phone format, code present, code
		// exactly 6 characters, password 6 to 19 characters, confirmation 6 to 19, then equality.
		// For example, a 20-character password is rejected even when both fields match.
		code = et_forget_code.getText().toString().trim();
		password = et_forget_password.getText().toString().trim();
		sure_password = et_forget_sure_password.getText().toString().trim();
		if((phone==null|phone.equals(null)|phone.equals(""))){
			et_forget_phone.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_phone));
		}else if(!Tools.isMobile(phone)){
			et_forget_phone.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_correct_phone));
		}else if(code==null|code.equals(null)|code.equals("")){
			et_forget_code.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_verification_code));
		}else if(code.length()!=6){//验证码位数不正确
			et_forget_code.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.verification_code_error));
		}else if(password==null|password.equals(null)|password.equals("")){
			et_forget_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password));
		}else if(password.length()<6|password.length()>19){
			et_forget_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password20));
		}else if(sure_password==null|sure_password.equals(null)|sure_password.equals("")){
			et_forget_sure_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_sure_password));
		}else if(sure_password.length()<6|sure_password.length()>19){
			et_forget_sure_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_sure_password20));
		}else if(!password.equals(sure_password)){
			et_forget_sure_password.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_not_consistent));
		}else{
			// Only input that passes every check reaches the network test; without a connection
			// the user gets a toast and nothing is sent.
			if (NetManager.isNetworkConnected(getApplicationContext())) {
				try {
					toForgetPassword();
				} catch (Exception e) {
					
				}
			}else{
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
		}
	}
	
	/**
	 * 执行修改密码
	 */
	private void toForgetPassword() {
		// prestr joins mobile, newpwd, renewpwd, yzm and token in that order. The sign hashes
		// phone + prestr + time + token in the same layout as getCode, and each value is also sent
		// as its own parameter.
		String prestr = "mobile="+phone+"&newpwd="+password+"&renewpwd="+sure_password+"&yzm="+code+"&token="+MyApplication.user.getAll().get("token");
		 String sign = EncryptUtils.encryptToSHA(phone+prestr+Tools.getRealTime()+MyApplication.user.getAll().get("token"));
		 DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
		 DebugUtility.showLog("sha1加密后:"+sign);
		 Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			params.put("newpwd",  password);
			params.put("renewpwd", sure_password);
			params.put("yzm", code);
			params.put("token",  (String) MyApplication.user.getAll().get("token"));
			params.put("sign",  sign);
			
			VolleyRequest.RequestPost(ForgetPasswordActivity.this, Tools.getDomain()+"forgetpwd", "forgetpassword", params, new VolleyInterFace(ForgetPasswordActivity.this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {
				@Override
				public void onMySuccess(String result) {
					DebugUtility.showLog("忘记密码返回数据:"+result);
					Gson gson = new Gson();
					try {
						Result r = gson.fromJson(result, Result.class);
						// On 200 this activity finishes and LoginActivity opens with a fade.
						// Statuses 102, 111 and 150 each show their own message, and any other
						// status shows nothing.
						if(r.getStatus()==200){
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							finish();
							startActivity(ForgetPasswordActivity.this,LoginActivity.class);
						}else if(r.getStatus()==102){//账号不存在 
							ToastUtils.showToast(getApplicationContext(), "账号不存在");
						}else if(r.getStatus()==111){//验证码错误 
							ToastUtils.showToast(getApplicationContext(), "验证码错误");
						}else if(r.getStatus()==150){//修改失败
							ToastUtils.showToast(getApplicationContext(), "修改失败");
						}
					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
				}
			});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending what-0 messages stops the countdown from touching the button after the
		// activity is gone; the two cancelAll strings match the ones given to RequestPost in
		// getCode and toForgetPassword.
		codeHandler.removeMessages(0);
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("code");
			MyApplication.getHttpQueues().cancelAll("forgetpassword");
		}
	}
	
	/**
	 * Starts clazz from context and applies the fade animations; the cast requires context to be
	 * an Activity, which holds at its one call site.
	 */
	private void startActivity(Context context,Class clazz) {
		Intent newIntent = new Intent(context, clazz);
		context.startActivity(newIntent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Enter on any of the four fields submits the form, reacting only to the key-down half so one
	 * press submits once.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// The phone is reread because forgetPassword uses the field value cached from the last
		// click. Returning false leaves the event unconsumed.
		if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
			phone = et_forget_phone.getText().toString().trim();
			forgetPassword();
		}
		return false;
	}
}
