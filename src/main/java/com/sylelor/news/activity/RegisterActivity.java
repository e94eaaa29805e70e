/*
 * Runs the sign-up screen. It reads a phone number, SMS code, password and optional referral
 * value, checks them locally, then posts to the server's sendsms and reg endpoints through
 * VolleyRequest. After a successful registration it immediately posts a login request with the
 * same credentials. Clicks and Enter presses each go to one shared listener, and both paths end in
 * register(), which expects phone to have been read from its field already. The phone, code,
 * password and recommend fields are shared state: they are filled just before validation and
 * reused later by the request builders. A Handler counts the code button down once per second, and
 * onDestroy stops it and cancels the three tagged requests.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.bean.model.Result;
import com.sylelor.news.bean.result.LoginResult;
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

/**
 * The activity is both the click and the key listener for its own views, so onClick and onKey
 * dispatch by view id or key code instead of using a listener per view.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener {
	
	private ImageView iv_top_common_return,iv_register_agree;
	private TextView tv_top_common_title,tv_register_get_code,tv_register,tv_to_login;
	private EditText et_register_phone,et_register_code,et_register_password,et_register_recommend;

	/**
	 * Values captured from the inputs. phone is re-read on every click and Enter press, the other
	 * three only inside register(). All four are read later by toRegister and by the login that
	 * follows a successful sign-up.
	 */
	private String phone,code,password,recommend;
	private LinearLayout ll_register_agree;
	/**
	 * Starts true, so the agreement box is ticked when the screen first shows, and register()
	 * refuses only after the user has unticked it.
	 */
	private boolean isAgree=true;
	/**
	 * Seconds left on the resend countdown. codeHandler decrements it before each display and
	 * resets it to 60 once it reaches zero.
	 */
	private int count = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		
		findView();
		
		// initView attaches listeners to the views that findView looks up, so it must run second.
		initView();
		
	}
	
	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_register_agree = (ImageView) findViewById(R.id.iv_register_agree);
		tv_register_get_code = (TextView) findViewById(R.id.tv_register_get_code);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_to_login = (TextView) findViewById(R.id.tv_to_login);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_recommend = (EditText) findViewById(R.id.et_register_recommend);
		ll_register_agree = (LinearLayout) findViewById(R.id.ll_register_agree);
		
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.register_new_account);
		
		// The initial icon follows isAgree, which is always true at this point, so the first
		// toggle in onClick switches to the unticked image.
		if(isAgree){
			iv_register_agree.setImageResource(R.drawable.agree_selector);
		}else{
			iv_register_agree.setImageResource(R.drawable.agree_normal);
		}
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_register_get_code.setOnClickListener(this);
		ll_register_agree.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_to_login.setOnClickListener(this);
		
		et_register_phone.setOnKeyListener(this);
		et_register_code.setOnKeyListener(this);
		et_register_password.setOnKeyListener(this);
		et_register_recommend.setOnKeyListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Phone is read before the switch so that every branch, register() included, sees the
		// current field text.
		phone = et_register_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
			
		case R.id.ll_register_agree:
			// Flips the flag and swaps the icon together, so the image always matches the value
			// register() checks.
			if(isAgree){
				isAgree=false;
				iv_register_agree.setImageResource(R.drawable.agree_normal);
			}else{
				isAgree=true;
				iv_register_agree.setImageResource(R.drawable.agree_selector);
			}
			break;
			
		// Validates in the same order as register(): empty text first, then Tools.isMobile, then
		// connectivity. The button is tinted and the request sent only when all three pass.
		case R.id.tv_register_get_code:
			if(phone.equals(null)||phone.equals("")){
				et_register_phone.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_phone));
			}else if(!Tools.isMobile(phone)){
				et_register_phone.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_correct_phone));
			}else{
				boolean network=NetManager.isNetworkConnected(getApplicationContext());
				if(network){
					try {
						// The tint is applied before the request goes out, but the countdown
						// starts only when the server answers with status 200.
						tv_register_get_code.setBackgroundColor(getResources().getColor(R.color.verification_code_color));
						getCode();
					} catch (Exception e) {
					}
				}else{
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
				}
			}
			break;
		case R.id.tv_register:
			register();
			break;
		case R.id.tv_to_login:
			MyApplication.instance.removeActivity();
			finish();
			startActivity(LoginActivity.class);
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, focusing that field and
	 * showing its message. toRegister runs only when phone, code and password all pass and the
	 * agreement is ticked. The recommend value is never checked, so it may be sent empty.
	 */
	private void register() {
		code = et_register_code.getText().toString().trim();
		password = et_register_password.getText().toString().trim();
		recommend = et_register_recommend.getText().toString().trim();
		
		if(phone.equals(null)||phone.equals("")){
			et_register_phone.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_phone));
		}else if(!Tools.isMobile(phone)){
			et_register_phone.requestFocus();
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_correct_phone));
		}else{
			if(code.equals(null)||code.equals("")){
				et_register_code.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_verification_code));
			}else if(code.length()!=6){
				et_register_code.requestFocus();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.verification_code_error));
			}else{
				if(password.equals(null)||password.equals("")){
					et_register_password.requestFocus();
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password));
				}else if(password.length()<6|password.length()>19){
					et_register_password.requestFocus();
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password20));
				}else{
					if(isAgree){
						toRegister();
					}else{
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.agree_dlm));
					}
				}
			}
		}
	}
	
	// Counts down the resend button once per second
	private Handler codeHandler = new Handler() {
		
		// Each message moves the countdown one step. Starting from 60, the first message shows 59s
		// and queues the next one 1000 ms later, so the button stays disabled for about 59
		// seconds. When count reaches 0, it is reset to 60, the red background and default label
		// come back, and the button is enabled again.
		public void handleMessage(Message msg) {
			--count;
			if (count > 0) {
				tv_register_get_code.setText("获取中(" + count + "s)");
				tv_register_get_code.setEnabled(false);
				tv_register_get_code.setBackgroundColor(getResources().getColor(
						R.color.verification_code_color));
				// The handler reschedules itself, so the chain runs until count reaches zero or
				// onDestroy removes the pending message.
				codeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				tv_register_get_code.requestFocus();
				count = 60;
				tv_register_get_code.setBackgroundColor(getResources().getColor(
						R.color.tab_title_red));
				tv_register_get_code.setText("发送验证码");
				tv_register_get_code.setEnabled(true);
			}
		};
	};

	/**
	 * Builds a signature from phone, the form-style body, Tools.getRealTime() and the token, all
	 * concatenated and hashed with EncryptUtils.encryptToSHA. It then posts mobile, token and sign
	 * under the tag "code", which onDestroy cancels.
	 */
	private void getCode() {
		// This string is used only as input to the signature; the request itself sends the params
		// map.
		String postString="mobile="+phone+"&token="+MyApplication.user.getAll().get("token");
		String signBeforeSha1=phone + postString + Tools.getRealTime() + MyApplication.user.getAll().get("token");
		String sign=EncryptUtils.encryptToSHA(signBeforeSha1);
		DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:"+sign);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign", sign);
		// 发送请求方法准备
		VolleyRequest.RequestPost(this, Tools.getDomain()+"sendsms", "code", params,
				new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("验证码返回数据:"+result);
						Gson gson = new Gson();
						Result r;
						try {
							
							// Status 200 starts the countdown and 131 restores the button to its
							// enabled default state. The other listed statuses only show a
							// message, and 160 shows the server's info text only when it is not
							// empty. Any exception while parsing or reading the result shows the
							// generic error string.
							r = gson.fromJson(result, Result.class);
							if (r.getStatus() == 200) {
		                        codeHandler.sendEmptyMessage(0);
		                        ToastUtils.showToast(getApplicationContext(), "验证码发送成功");
		                    } else if (r.getStatus() == 100) {
		                        ToastUtils.showToast(getApplicationContext(), "参数错误");
							} else if (r.getStatus() == 131) {
								tv_register_get_code.setBackgroundColor(getResources().getColor(
										R.color.tab_title_red));
								tv_register_get_code.setText("发送验证码");
								tv_register_get_code.setEnabled(true);
		                        ToastUtils.showToast(getApplicationContext(), "验证码未过期");
		                    } else if (r.getStatus() == 132) {
		                        ToastUtils.showToast(getApplicationContext(), "发送短信失败");
		                    } else if (r.getStatus() == 160) {
		                        if (r.getInfo().length() > 0)
		                            ToastUtils.showToast(getApplicationContext(), r.getInfo());
		                    } else {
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
	 * Signs in the same way as getCode, but the body string includes mob, pwd, yzm and pid as well
	 * as the token. The password is sent as typed, and the request is tagged "register" so that
	 * onDestroy can cancel it.
	 */
	private void toRegister() {
		String postString="mob=" +phone+"&pwd=" +password+"&yzm=" +code + "&pid=" +recommend+"&token="+MyApplication.user.getAll().get("token");
		String signBeforeSha1=phone + postString + Tools.getRealTime() +MyApplication.user.getAll().get("token");
		String sign=EncryptUtils.encryptToSHA(signBeforeSha1);
		DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:"+sign);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mob", phone);
		params.put("pwd", password);
		params.put("yzm", code);
		params.put("pid", recommend);
		params.put("token", (String)MyApplication.user.getAll().get("token"));
		params.put("sign", sign);
		VolleyRequest.RequestPost(this, Tools.getDomain()+"reg", "register", params,
				new VolleyInterFace(this,
						VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("注册返回数据:"+result);
						Gson gson = new Gson();
						Result r;
						try {
							r = gson.fromJson(result, Result.class);
							if (r.getStatus() == 200) {
		                        // On status 200 the activity is handed to MyApplication's
		                        // addActivity before toLogin starts the automatic login. Statuses
		                        // not listed fall through to showing the server's info text.
		                        MyApplication.instance.addActivity(RegisterActivity.this);
		                        ToastUtils.showToast(getApplicationContext(),"注册成功");
		                        toLogin();
		                    } else if (r.getStatus()==100) {
		                        ToastUtils.showToast(getApplicationContext(), "参数错误");
		                    } else if (r.getStatus() == 500) {
		                        ToastUtils.showToast(getApplicationContext(), "禁止注册，接口认证失败");
		                    } else if (r.getStatus() == 101) {
		                        ToastUtils.showToast(getApplicationContext(), "账号已注册");
		                    } else if (r.getStatus() == 111) {
		                        ToastUtils.showToast(getApplicationContext(), "短信验证码错误");
		                    } else if (r.getStatus() == 151) {
		                        ToastUtils.showToast(getApplicationContext(), "注册失败");
		                    } else {
		                        ToastUtils.showToast(getApplicationContext(), r.getInfo());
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
	 * Checks connectivity first. Without a network it only shows a message, leaving the user on
	 * this screen after a registration that has already succeeded.
	 */
	protected void toLogin() {
        boolean isNetConnected=NetManager.isNetworkConnected(getApplicationContext());
        if(isNetConnected){
            try {
                toGetLogin();
            } catch (Exception e) {
            }
        }else{
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
        }
    }
	
	/**
	 * Unlike registration, the password is sent as the SHA hash of the password followed by a
	 * timestamp, and ua is the SHA hash of the device IMEI. yzm is posted as an empty string.
	 */
	private void toGetLogin() {
        String ua=EncryptUtils.encryptToSHA(Tools.getPhoneImei(getApplicationContext()));
        // Read once so that the password hash and the signature both use the same timestamp;
        // calling getRealTime twice could give them different values.
        long realTime=Tools.getRealTime();
        String pwdrt=EncryptUtils.encryptToSHA(password+realTime);
        String postString="mob=" +phone+"&pwd=" + pwdrt +"&yzm=&ua=" +ua+"&token="+MyApplication.user.getAll().get("token");
        String signBeforeSha1=phone + postString + realTime +MyApplication.user.getAll().get("token");
        String sign=EncryptUtils.encryptToSHA(signBeforeSha1);
        DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
        DebugUtility.showLog("sha1加密后:"+sign);
        DebugUtility.showLog("设备imei:"+Tools.getPhoneImei(getApplicationContext()));
        Map<String, String> params = new HashMap<String,String>();
        params.put("mob", phone);
        params.put("pwd", pwdrt);
        params.put("ua", EncryptUtils.encryptToSHA(Tools.getPhoneImei(getApplicationContext())));
        params.put("yzm", "");
        params.put("token", (String)MyApplication.user.getAll().get("token"));
        params.put("sign", sign);
        VolleyRequest.RequestPost(this, Tools.getDomain()+"login", "login", params,
                new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
                        VolleyInterFace.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        DebugUtility.showLog("登陆返回数据:"+result);
                        Gson gson = new Gson();
                        LoginResult lr;
                        try {
                            lr = gson.fromJson(result, LoginResult.class);
                            // On status 200 it calls removeActivity, stores the returned user data
                            // and the current time in milliseconds as a string, then finishes and
                            // opens HomeActivity. The "index" extra this activity received is
                            // passed on, and it is null if none was supplied. Statuses not listed
                            // here show no message.
                            if (lr.getStatus() == 200) {
                                MyApplication.instance.removeActivity();
                                //保存用户信息
                                MyApplication.instance.saveLoginUserInfo(lr.getData());

                                //保存发起请求时间
                                MyApplication.instance.saveCurrTime(System.currentTimeMillis() + "");

                                finish();
                                startActivity(HomeActivity.class, getIntent().getStringExtra("index"));
                            } else if (lr.getStatus() == 100) {
                                ToastUtils.showToast(getApplicationContext(), "参数错误");
                            } else if (lr.getStatus() == 500) {
                                ToastUtils.showToast(getApplicationContext(), "禁止注册，接口认证失败");
                            } else if (lr.getStatus() == 102) {
                                ToastUtils.showToast(getApplicationContext(), "账号未注册");
                            } else if (lr.getStatus() == 103) {
                                ToastUtils.showToast(getApplicationContext(), "密码错误");
                            } else if (lr.getStatus() == 104) {
                                ToastUtils.showToast(getApplicationContext(), "密码错误，需图形验证码");
                            } else if (lr.getStatus() == 110) {
                                ToastUtils.showToast(getApplicationContext(), "图形验证码错误");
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
	 * Both overloads start the target with a fade transition. This one also forwards the index
	 * extra.
	 */
	private void startActivity(Class clazz,String index) {
        Intent newIntent = new Intent(this, clazz);
        newIntent.putExtra("index", index);
        startActivity(newIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startActivity(Class clazz) {
        Intent newIntent = new Intent(this, clazz);
        startActivity(newIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * Removing pending countdown messages stops the handler from updating views after the activity
     * is gone. The cancelled tags match the three requests posted above, and the null check guards
     * the case where MyApplication returns no queue.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		codeHandler.removeMessages(0);
		if (MyApplication.getHttpQueues()!= null) {
			MyApplication.getHttpQueues().cancelAll("code");
			MyApplication.getHttpQueues().cancelAll("register");
			MyApplication.getHttpQueues().cancelAll("login");
		}
	}

	/**
	 * Enter on key-down in any of the four fields re-reads phone and submits. It returns false so
	 * that the event still reaches the default key handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
			phone = et_register_phone.getText().toString().trim();
			register();
		}
		return false;
	}

}
