/*
 * Lets the user withdraw one of three preset amounts (10, 20 or 30) from the stored balance.
 * onCreate binds the views, shows the balance from MyApplication.userInfoSp and routes every
 * clickable view to onClick. Tapping an amount highlights it and stores it in the field money. The
 * confirm button runs withdrawals, which checks the amount, the password and the network before
 * toWithdrawals signs and posts a "pay" request. A successful reply starts getUserInfo to refresh
 * the cached user info, and a 201 reply also writes a reduced balance locally through changeMoney.
 */
package com.sylelor.news.activity;

import android.annotation.SuppressLint;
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
import com.sylelor.news.bean.result.UserInfoResult;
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

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_top_common_title;
	private ImageView iv_top_common_return;
	private TextView tv_withdrawals_sure;
	private TextView tv_withdrawals_money;
	private EditText et_withdrawals_pwd;
	private TextView tv_withdrawals_money10;
	private TextView tv_withdrawals_money20;
	private TextView tv_withdrawals_money30;
	/**
	 * Holds the chosen amount as "10", "20" or "30"; empty means nothing is chosen yet, which
	 * withdrawals rejects.
	 */
	private String money="";//金额
	/**
	 * Trimmed password text, read again each time withdrawals runs and then used by toWithdrawals.
	 */
	private String pwd;//密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_withdrawals_sure = (TextView) findViewById(R.id.tv_withdrawals_sure);
		tv_withdrawals_money = (TextView) findViewById(R.id.tv_withdrawals_money);
		et_withdrawals_pwd = (EditText) findViewById(R.id.et_withdrawals_pwd);
		tv_withdrawals_money10=(TextView)findViewById(R.id.tv_withdrawals_money10);
		tv_withdrawals_money20=(TextView)findViewById(R.id.tv_withdrawals_money20);
		tv_withdrawals_money30=(TextView)findViewById(R.id.tv_withdrawals_money30);
				
		tv_top_common_title.setText(R.string.alipay_cash);
		iv_top_common_return.setVisibility(View.VISIBLE);
		// The balance is read as a String from the "money" key of userInfoSp and formatted before
		// the 米豆 suffix is appended.
		tv_withdrawals_money.setText(Tools.getFormatMoney( (String)MyApplication.userInfoSp.getAll().get("money"))+"米豆");
	}
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_withdrawals_sure.setOnClickListener(this);
		tv_withdrawals_money10.setOnClickListener(this);
		tv_withdrawals_money20.setOnClickListener(this);
		tv_withdrawals_money30.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		// The 10 option is accepted without a balance check, unlike the 20 and 30 options.
		case R.id.tv_withdrawals_money10:
			changeTxAndBgSelected(tv_withdrawals_money10);
			changeTxAndBgNormal(tv_withdrawals_money20);
			changeTxAndBgNormal(tv_withdrawals_money30);
			money="10";
			break;
		case R.id.tv_withdrawals_money20:
			// This local shadows the field money, so the branch below must write this.money to
			// record the choice. Example: a stored "15" parses to 15.0, fails the 20 check and
			// shows the insufficient-balance toast, leaving the previous selection and its
			// highlight unchanged.
			float money=Float.parseFloat( (String)MyApplication.userInfoSp.getAll().get("money"));
			if (money>=20) {
				changeTxAndBgSelected(tv_withdrawals_money20);
				changeTxAndBgNormal(tv_withdrawals_money10);
				changeTxAndBgNormal(tv_withdrawals_money30);
				this.money="20";
			}else {
				ToastUtils.showToast(getApplicationContext(), "余额不足以提现");
			}
			break;
		case R.id.tv_withdrawals_money30:
			// Same check as the 20 option, with a threshold of 30.
			float money1=Float.parseFloat( (String)MyApplication.userInfoSp.getAll().get("money"));
			if (money1>=30) {
				changeTxAndBgSelected(tv_withdrawals_money30);
				changeTxAndBgNormal(tv_withdrawals_money10);
				changeTxAndBgNormal(tv_withdrawals_money20);
				this.money="30";
			}else {
				ToastUtils.showToast(getApplicationContext(), "余额不足以提现");
			}
			break;
		case R.id.tv_withdrawals_sure:
			withdrawals();	
			break;

		default:
			break;
		}
	}

	/**
	 * The selected look swaps the two colors used by changeTxAndBgNormal, so after each accepted
	 * tap one amount view shows the selected pair and the other two show the normal pair.
	 */
	@SuppressLint("ResourceAsColor") private void changeTxAndBgSelected(TextView tv) {
		tv.setTextColor(getResources().getColor(R.color.main_color));
		tv.setBackgroundColor(getResources().getColor(R.color.tab_title_red));
	}
	@SuppressLint("ResourceAsColor") private void changeTxAndBgNormal(TextView tv) {
		tv.setTextColor(getResources().getColor(R.color.tab_title_red));
		tv.setBackgroundColor(getResources().getColor(R.color.main_color));
	}
	
	//提现
	private void withdrawals() {
		// Read on every confirm, so edits made after a failed attempt are picked up.
		pwd=et_withdrawals_pwd.getText().toString().trim();//获取密码
		if (money==null|money.equals(null)|money.equals("")) {//判断金额是没为空
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.amount_of_money_hint));
		}else if (pwd==null|pwd.equals(null)|pwd.equals("")) {
			et_withdrawals_pwd.requestFocus();//获取焦点
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_password));
		}else {
			// Exceptions thrown while building or queuing the request are caught here and produce
			// no message.
			if (NetManager.isNetworkConnected(getApplicationContext())) {
				try {
					toWithdrawals();						
				} catch (Exception e) {}

			}else {
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
		}
	}
	
	//请求网路提现
	private void toWithdrawals() {
		// One timestamp feeds both the password hash and the signature, so the two are computed
		// from the same time value.
		long realTime=Tools.getRealTime();//密码和签名用同一个时间戳
		// The password is never posted as typed: it is hashed together with the timestamp, so pwd
		// "abc" at time t is sent as the SHA hash of "abc" followed by t.
		String pwdrt=EncryptUtils.encryptToSHA(pwd+realTime);//密码加时间戳后sha1加密
		String param="money="+money+"&pwd="+pwdrt+"&token="+MyApplication.user.getAll().get("token");
		// The signature input is money, then the query-style param string, then the timestamp,
		// then the token. With money "10" and token T it reads "10money=10&pwd=<hash>&token=T",
		// followed by the time and then T.
		String sha1String = money+param+realTime+MyApplication.user.getAll().get("token");
		sha1String = EncryptUtils.encryptToSHA(sha1String);//sha1加密
		//打印调试
		DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:"+sha1String);
		//post数据
		Map<String, String> params=new HashMap<String, String>();
		params.put("money", money);
		params.put("pwd", pwdrt);
		params.put("token", (String)MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("本地token:"+(MyApplication.user.getAll().get("token")!=null?"***":null));
		// The posted fields repeat the values inside param, so the same string can be rebuilt from
		// them to check sign.
		params.put("sign", sha1String);
		// The request is tagged "pay", which is the tag onDestroy cancels.
		VolleyRequest.RequestPost(this, Tools.getDomain()+"pay", "pay", params, new VolleyInterFace(this,VolleyInterFace.mSuccessListener,VolleyInterFace.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				DebugUtility.showLog("提现返回数据:"+result);
				Gson gson=new Gson();
				try {
					Result data=gson.fromJson(result, Result.class);
					// Both 200 and 201 count as success. Each one only starts getUserInfo before
					// finishing, so the refresh reply is handled after this screen has been
					// closed.
					if (data.getStatus()==200) {
						getUserInfo();
						ToastUtils.showToast(getApplicationContext(), "提现成功");
						finish();
					}else if (data.getStatus()==103) {//密码错误
						ToastUtils.showToast(getApplicationContext(), "密码错误");
					}else if (data.getStatus()==202) {
						if (data.getInfo().length()>0) {
							ToastUtils.showToast(getApplicationContext(), data.getInfo());
						}
					}else if (data.getStatus()==100) {//参数错误
						ToastUtils.showToast(getApplicationContext(), "参数错误");
					}else if (data.getStatus()==300) {//session过期
						finish();
						ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
						MyApplication.instance.clearUserInfo(WithdrawalsActivity.this);
						startActivity(WithdrawalsActivity.this, LoginActivity.class);
					}else if (data.getStatus()==160) {
						if (data.getInfo().length()>0) {
							ToastUtils.showToast(getApplicationContext(), data.getInfo());
						}
					}else if (data.getStatus()==201) {
						getUserInfo();
						ToastUtils.showToast(getApplicationContext(), "提现成功");
						finish();
						// The stored balance is also reduced locally. For example, a stored "50"
						// and an amount of "10" save the formatted form of 40.0.
						DebugUtility.showLog(Tools.getFormatMoney( (String)MyApplication.userInfoSp.getAll().get("money"))+"....."+Tools.getFormatMoney(money));
						MyApplication.instance.saveMoney(changeMoney(Tools.getFormatMoney( (String)MyApplication.userInfoSp.getAll().get("money")),Tools.getFormatMoney(money)));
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
	 * Both arguments go through Float.parseFloat, so they must be numeric strings. The difference
	 * is turned into a string by concatenation and then formatted again.
	 */
	private String changeMoney(String money1,String money2){
		return Tools.getFormatMoney(Float.parseFloat(money1)-Float.parseFloat(money2)+"");
	}
	//获取用户信息的网络请求
	protected void getUserInfo() {
		if (NetManager.isNetworkConnected(this)) {
			try {
				getData();
			} catch (Exception e) {}
		}else {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
		}
	}
	/**
	 * Signs only the token. The input is the token, then "token=" plus the token, then the current
	 * time, then the token again, and the whole string is hashed with SHA.
	 */
	private void getData() {
			String param="token="+MyApplication.user.getAll().get("token");
			String tokenSign = MyApplication.user.getAll().get("token")+param+Tools.getRealTime()+
					MyApplication.user.getAll().get("token");
			tokenSign = EncryptUtils.encryptToSHA(tokenSign);//sha1加密
			//打印调试
			DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
			DebugUtility.showLog("sha1加密后:"+tokenSign);
			//post数据
			Map<String, String> params=new HashMap<String, String>();
			params.put("token", (String) MyApplication.user.getAll().get("token"));
			params.put("sign", tokenSign);
			VolleyRequest.RequestPost(this,Tools.getDomain()+"userinfo", "user_info", params, new VolleyInterFace(this,VolleyInterFace.mSuccessListener,VolleyInterFace.mErrorListener) {
				@Override
				public void onMySuccess(String result) {
					DebugUtility.showLog("用户信息返回数据:"+result);
					Gson gson=new Gson();
					try {
						UserInfoResult data=gson.fromJson(result, UserInfoResult.class);
						if (data.getStatus()==200) {
							// A 200 reply replaces the cached user info through saveUserInfo.
							MyApplication.instance.saveUserInfo(data.getData());
						}else if (data.getStatus()==100) {//参数错误
							ToastUtils.showToast(getApplicationContext(), "参数错误");
						}
						else if (data.getStatus()==300) {//session过期
							finish();
							ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
						//清除用户信息缓存
						MyApplication.instance.clearUserInfo(WithdrawalsActivity.this);
						startActivity(WithdrawalsActivity.this, LoginActivity.class);
						}
						else {//info不为空
							if (data.getInfo().length()>0) {
								ToastUtils.showToast(getApplicationContext(), data.getInfo());
							}
						}
					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
					}
				}
				@Override
				public void onMyError(VolleyError error) {
					ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.error));
				}
			});
		
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the "pay" tag keeps a pending withdrawal reply from being delivered after the
		// screen is destroyed. Requests sent by getData use the tag "user_info" and are not
		// covered by this call.
		if (MyApplication.getHttpQueues()!=null) {
			MyApplication.getHttpQueues().cancelAll("pay");						
		}
	}
	
	
	/**
	 * 打开指定的Activity
	 */
	private void startActivity(Context from,Class to){
		Intent intent=new Intent(from, to);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.fade_in,R.anim.fade_out);	
	}
	private void startActivity(Class to){
		Intent intent=new Intent(this, to);
		startActivity(intent);
	}
}
