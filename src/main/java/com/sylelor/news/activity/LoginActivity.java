/*
 * Lets a user sign in with a phone number and password, or move on to password recovery or
 * registration. A tap on the login button or the Enter key runs login(), which checks the inputs
 * and then calls toLogin() to send a signed POST to "login". toLogin() reads the mob and pwd
 * fields that login() has just set. The register button first fetches "keepline" settings and
 * opens either the built-in or the web registration screen. On a status of 200 the returned user
 * data is saved and HomeActivity opens.
 */
package com.sylelor.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.bean.result.LoginResult;
import com.sylelor.news.bean.result.ServiceTimeResult;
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
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    private TextView tv_login;
    private TextView tv_register;
    private EditText et_login_phone;
    private EditText et_login_password;
    /**
     * Trimmed phone and password, written by login() and read later by toLogin(), so toLogin()
     * must only run after login() has filled them.
     */
    private String mob;
    private String pwd;
    private TextView tv_login_forget;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();
        initView();
    }

    private void findView() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        tv_login_forget = (TextView) findViewById(R.id.tv_login_forget);
    }

    private void initView() {
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        // Both input fields share onKey, so pressing Enter in either one submits the form.
        et_login_phone.setOnKeyListener(this);
        et_login_password.setOnKeyListener(this);
        tv_login_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_forget:
                // Recorded on MyApplication.instance before the recovery screen opens; the login
                // success path later calls removeActivity on the same object.
                MyApplication.instance.addActivity(this);
                startActivity(ForgetPasswordActivity.class);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                if (NetManager.isNetworkConnected(getApplicationContext())) {
                    try {
                        // Any exception thrown while queuing the request is swallowed, so such a
                        // failure shows no message.
                        getKeepLine();
                    } catch (Exception e) {
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
                }
                break;
        }
    }

    private void getKeepLine() {
        // POST with no parameters under the tag "keep_line"; onDestroy cancels only "login", so
        // this request is not cancelled when the screen closes.
        VolleyRequest.RequestPost(LoginActivity.this, Tools.getDomain() + "keepline", "keep_line", null, new VolleyInterFace(this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                DebugUtility.showLog("得到keepline返回数据:" + result);
                Gson gson = new Gson();
                try {
                    ServiceTimeResult serviceTime = gson.fromJson(result, ServiceTimeResult.class);
                    // Only status 200 leads anywhere; reg_type "0" opens RegisterActivity, "1"
                    // opens NetworkRegisterActivity with reg_link passed as "register_url", and
                    // any other value does nothing. A missing config or reg_type throws, and the
                    // catch below shows the error toast.
                    if (serviceTime.getStatus() == 200) {
                        if (serviceTime.getConfig().getReg_type().equals("0")) {
                            // The network is checked again here, because it may have dropped while
                            // the keepline request was in flight.
                            if (NetManager.isNetworkConnected(getApplicationContext())) {
                                try {
                                    MyApplication.instance.addActivity(LoginActivity.this);
                                    startActivity(RegisterActivity.class);
                                } catch (Exception e) {
                                }
                            } else {
                                ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
                            }
                        } else if (serviceTime.getConfig().getReg_type().equals("1")) {
                            Intent newIntent = new Intent(LoginActivity.this, NetworkRegisterActivity.class);
                            newIntent.putExtra("register_url", serviceTime.getConfig().getReg_link());
                            startActivity(newIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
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
     * 登录
     */
    private void login() {
        mob = et_login_phone.getText().toString().trim();
        pwd = et_login_password.getText().toString().trim();
        // Checks run in order and stop at the first failure, putting focus on that field: empty
        // phone, phone rejected by Tools.isMobile, empty password, then password length. Because
        // the input is trimmed, a phone made only of spaces counts as empty.
        if (mob == null | mob.equals(null) | mob.equals("")) {
            et_login_phone.requestFocus();
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_phone));
        } else if (!Tools.isMobile(mob)) {
            et_login_phone.requestFocus();
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_correct_phone));
        } else if (pwd == null | pwd.equals(null) | pwd.equals("")) {
            et_login_password.requestFocus();
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password));
        } else if (pwd.length() < 6 | pwd.length() > 19) {
            et_login_password.requestFocus();
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password20));
        } else if (NetManager.isNetworkConnected(getApplicationContext())) {
            try {
                toLogin();
            } catch (Exception e) {
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
        }
    }

    private void toLogin() {
        // One timestamp is used for both the password hash and the sign, so both are built from
        // the same value.
        long realTime = Tools.getRealTime();
        // The password is never sent as typed: the field holds the SHA of the password followed by
        // realTime, so it changes with every timestamp.
        String pwdrt = EncryptUtils.encryptToSHA(pwd + realTime);
        // This string is used only to build the sign; the request body is the params map below.
        // Its field order (mob, pwd, yzm, ua, token) is part of the signed text.
        String param = "mob=" + mob + "&pwd=" + pwdrt + "&yzm=&ua=" + EncryptUtils.encryptToSHA(Tools.getPhoneImei(getApplicationContext())) + "&token=" + MyApplication.user.getAll().get("token");
        // The sign is the SHA of mob + param + realTime + token, in that order; changing any value
        // or the order changes the hash.
        String hash = EncryptUtils.encryptToSHA(mob + param + realTime + MyApplication.user.getAll().get("token"));
        DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
        DebugUtility.showLog("sha1加密后:" + hash);
        DebugUtility.showLog("设备imei:" + Tools.getPhoneImei(getApplicationContext()));
        // The map repeats the values in param, with yzm sent empty and ua as the SHA of the device
        // IMEI.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mob", mob);
        params.put("pwd", pwdrt);
        params.put("ua", EncryptUtils.encryptToSHA(Tools.getPhoneImei(getApplicationContext())));
        params.put("yzm", "");
        params.put("token", (String) MyApplication.user.getAll().get("token"));
        params.put("sign", hash);
        // The request is tagged "login" so that onDestroy can cancel it if the screen closes
        // first.
        VolleyRequest.RequestPost(LoginActivity.this, Tools.getDomain() + "login", "login", params, new VolleyInterFace(this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                DebugUtility.showLog("登陆返回数据:" + result);
                Gson gson = new Gson();
                try {
                    LoginResult loginResult = gson.fromJson(result, LoginResult.class);
                    // On 200 the saved user data and the current time in milliseconds, as a
                    // string, are stored, this screen finishes, and HomeActivity receives the
                    // "index" extra passed through from the intent that opened this screen.
                    // Statuses 100, 500, 102, 103, 104 and 110 each show their own toast; any
                    // other status shows nothing.
                    if (loginResult.getStatus() == 200) {
                        MyApplication.instance.removeActivity();
                        MyApplication.instance.saveLoginUserInfo(loginResult.getData());
                        MyApplication.instance.saveCurrTime(System.currentTimeMillis() + "");
                        ToastUtils.showToast(getApplicationContext(), "登录成功");
                        finish();
                        startActivity(HomeActivity.class, getIntent().getStringExtra("index"));
                    } else if (loginResult.getStatus() == 100) {
                        ToastUtils.showToast(getApplicationContext(), "参数错误");
                    } else if (loginResult.getStatus() == 500) {
                        ToastUtils.showToast(getApplicationContext(), "禁止登录，接口认证失败");
                    } else if (loginResult.getStatus() == 102) {
                        ToastUtils.showToast(getApplicationContext(), "账号未注册");
                    } else if (loginResult.getStatus() == 103) {
                        ToastUtils.showToast(getApplicationContext(), "密码错误");
                    } else if (loginResult.getStatus() == 104) {
                        ToastUtils.showToast(getApplicationContext(), "密码错误，需图形验证码");
                    } else if (loginResult.getStatus() == 110) {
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
     * Puts the given index as the "index" extra; a null index is passed as it is, since
     * getStringExtra returns null when the extra is absent.
     */
    private void startActivity(Class clazz, String index) {
        Intent newIntent = new Intent(this, clazz);
        newIntent.putExtra("index", index);
        startActivity(newIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getHttpQueues() != null) {
            // Only requests tagged "login" are cancelled.
            MyApplication.getHttpQueues().cancelAll("login");
        }
    }

    private void startActivity(Class clazz) {
        Intent newIntent = new Intent(this, clazz);
        startActivity(newIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on ACTION_DOWN, so one Enter press, which sends both a down and an up event,
        // submits once. Returning false lets the field still handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            login();
        return false;
    }
}
