/*
 * Shows the current month's check-in calendar and lets the user check in once per day. onCreate
 * fills monthDays with day numbers 1 to N for the current month, then getData posts a signed
 * "signlog" request for the yyyyMM month. The returned records feed SignLogAdapter and decide
 * whether the check-in button is enabled. Tapping the button, when isSignEnable allows it, posts a
 * signed "sign" request. Its 200 or 201 reply calls getData again so the calendar and button
 * refresh, and a 201 reply also adds the reward to the stored money. A 300 status on the log
 * request clears user info and sends the user to the login screen. onDestroy cancels both request
 * tags.
 */
package com.sylelor.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.adapter.SignLogAdapter;
import com.sylelor.news.bean.result.SignLogResult;
import com.sylelor.news.bean.result.SignResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.tools.CustomDate;
import com.sylelor.news.tools.DateUtil;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *	签到界面
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * type is always 0 here. It is posted as "type" in both requests and is also the prefix of
	 * both signature strings.
	 */
	private int type = 0;//签到类型
	private ImageView iv_top_common_return;//返回按钮
	private TextView tv_top_common_title;//标题
	
	private TextView tv_sign_month;
	private GridView gv_sign_calendar;
	private TextView tv_sign;
	
	private SignLogAdapter signLogAdapter;
	/**
	 * monthDays holds the day numbers 1..N for the shown month and is handed to every new
	 * SignLogAdapter.
	 */
	private ArrayList<Integer> monthDays;
	private int currentMonthDays;
	
	/**
	 * date holds the yyyyMM month most recently requested from "signlog".
	 */
	private String date;
	
	/**是否可签到*/
	private boolean isSignEnable = true;
	/**当前日期*/
	private CustomDate mShowDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		
		
		
		// mShowDate must exist before findView, which reads its year and month to count the days.
		mShowDate = new CustomDate();
		monthDays = new ArrayList<Integer>();
		
		findView();
		initView();
		getData();
	}

	private void findView() {
		iv_top_common_return=(ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title=(TextView) findViewById(R.id.tv_top_common_title);
		tv_sign_month=(TextView) findViewById(R.id.tv_sign_month);
		gv_sign_calendar=(GridView) findViewById(R.id.gv_sign_calendar);
		tv_sign=(TextView) findViewById(R.id.tv_sign);
		
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.sign);
		
		// The day count comes from mShowDate, while the title month comes from
		// DateUtil.getMonth().
		currentMonthDays = DateUtil.getMonthDays(mShowDate.year,mShowDate.month);
		tv_sign_month.setText(formatMonth(DateUtil.getMonth()) + "月份签到表");
		
		DebugUtility.showLog("当前月的天数:" + currentMonthDays + "当前月数:" + DateUtil.getMonth());
		/**添加当前月的天数 */
		addMonthDay(currentMonthDays);
	}
	
	private void initView() {
		
		iv_top_common_return.setOnClickListener(this);
		tv_sign.setOnClickListener(this);
	}
	
	private void getData() {
		// Without a network only a toast is shown, and the calendar stays without an adapter.
		if(NetManager.isNetworkConnected(getApplicationContext())) {
			try {
				toGetData();
			} catch (Exception e) {}
		} else {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
		}
	}
	
	private void addMonthDay(int currentMonthDays) {
		// The loop runs from 1 to currentMonthDays inclusive, so a 30-day month adds 1, 2, …, 30.
		// It is called once from findView, so the list holds no duplicates.
		for (int i = 1; i < currentMonthDays + 1 ; i++) {
			monthDays.add(i);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void toGetData() {
		date = Tools.formatCurrTime("yyyyMM");
		String param = "type=" + type + "&date=" + date + "&token="+ MyApplication.user.getAll().get("token");
		// The signature hashes the type, the full "type=…&date=…&token=…" string, the current
		// Tools.getRealTime() value and the token. Only type, date, token and sign are posted.
		String sign = EncryptUtils.encryptToSHA(type + param + Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sign);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		params.put("date", date);
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign", sign);
		VolleyRequest.RequestPost(SignActivity.this, Tools.getDomain() + "signlog", "signlog", params, new VolleyInterFace(SignActivity.this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {
			@SuppressLint("NewApi")
			@Override
			public void onMySuccess(String result) {
				DebugUtility.showLog("签到记录返回数据:" + result);
				Gson gson = new Gson();
				try {
					SignLogResult sr = gson.fromJson(result, SignLogResult.class);
					if(sr.getStatus() == 200) {
						
						// A new adapter is built on each successful reply, so a refresh after
						// checking in replaces the calendar rather than patching it.
						signLogAdapter = new SignLogAdapter(SignActivity.this, monthDays, sr.getData());
						gv_sign_calendar.setAdapter(signLogAdapter);
						/**判断今日是否已签到*/
						for (int i = 0; i < sr.getData().size(); i++) {
							// substring(6) drops the first six characters of each record's
							// create_time_f, and the rest must equal today's two-digit day ("dd").
							// On the first match the loop breaks, leaving the button disabled.
							if(sr.getData().get(i).getCreate_time_f().substring(6).equals(Tools.formatCurrTime("dd"))) {
								DebugUtility.showLog("今日已签到");
								isSignEnable = false;
								tv_sign.setSelected(false);
								tv_sign.setEnabled(false);
								tv_sign.setText("今日已签到");
								tv_sign.setBackground(getResources().getDrawable(R.drawable.sign_no_border));
								break;
							} else {
								
								// For records that don't match, the button is reset to signable.
								// It therefore stays enabled only if no record matches today.
								isSignEnable = true;
								tv_sign.setSelected(true);
								tv_sign.setEnabled(true);
								tv_sign.setText("签到");
								tv_sign.setBackground(getResources().getDrawable(R.drawable.home_dialog_border));
							}
						}
						/**说明未签到过*/
						if((sr.getData() == null) | sr.getData().size() <= 0) {
							isSignEnable = true;
							tv_sign.setSelected(true);
							tv_sign.setEnabled(true);
							tv_sign.setText("签到");
							tv_sign.setBackground(getResources().getDrawable(R.drawable.home_dialog_border));
						}
					} else if(sr.getStatus() == 100) {
						ToastUtils.showToast(getApplicationContext(), "参数错误");
					} else if(sr.getStatus() == 300) {
						// 300 is treated as an expired login: the screen closes, the user info is
						// cleared and the login screen opens with a fade.
						finish();
						ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
						MyApplication.instance.clearUserInfo(SignActivity.this);
						startActivity(SignActivity.this, LoginActivity.class);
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
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.tv_sign://签到按钮
			if(NetManager.isNetworkConnected(getApplicationContext())) {
				// isSignEnable is set only by the log reply, so before that reply arrives the
				// button starts enabled.
				if(isSignEnable) {
					try {
						sign();
					} catch (Exception e) {}
				} else {
					ToastUtils.showToast(getApplicationContext(), "今日已签到");
				}
				
			} else {
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 签到请求
	 */
	private void sign() {
		// No date is sent here. The signature otherwise follows the same scheme as toGetData.
		String param = "type=" + type  + "&token=" + MyApplication.user.getAll().get("token");
		String sign = EncryptUtils.encryptToSHA(type + param + Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sign);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign", sign);
		VolleyRequest.RequestPost(SignActivity.this, Tools.getDomain() + "sign", "sign", params, new VolleyInterFace(SignActivity.this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				DebugUtility.showLog("签到返回数据:" + result);
				Gson gson = new Gson();
				try {
					SignResult sr = gson.fromJson(result, SignResult.class);
					// Both 200 and 201 call getData, so the calendar and button are rebuilt from
					// the server's updated log.
					if(sr.getStatus() == 200) {
						getData();
						ToastUtils.showToast(getApplicationContext(), "签到成功");
					} else if(sr.getStatus() == 100) {
						ToastUtils.showToast(getApplicationContext(), "参数错误");
					} else if(sr.getStatus() == 201) {
						getData();
						ToastUtils.showToast(getApplicationContext(), "签到奖励" + sr.getData().getMoney() + "米豆");
						// The reward is added to the "money" value stored in userInfoSp as floats.
						// For example, a reward of "5" and a stored "10.5" give 15.5, and "15.5"
						// is then passed to Tools.getFormatMoney before saving. A missing or
						// non-numeric value throws and falls into the generic error toast.
						float currentMoney = Float.parseFloat(sr.getData().getMoney());
						currentMoney = currentMoney + Float.parseFloat((String) MyApplication.userInfoSp.getAll().get("money"));
						String money = currentMoney + "";
						MyApplication.instance.saveMoney(Tools.getFormatMoney(money));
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
	 * Maps 1–12 to Chinese month numerals for the title. Any other value returns null, which
	 * string concatenation prints as "null".
	 */
	private String formatMonth(int month) {
		switch (month) {
		case 1:
			return "一";
		case 2:
			return "二";
		case 3:
			return "三";
		case 4:
			return "四";
		case 5:
			return "五";
		case 6:
			return "六";
		case 7:
			return "七";
		case 8:
			return "八";
		case 9:
			return "九";
		case 10:
			return "十";
		case 11:
			return "十一";
		case 12:
			return "十二";
		}
		return null;
	}

	/**
	 * Starts clazz from the given context and applies a fade transition. The cast requires the
	 * context to be an Activity.
	 */
	private void startActivity(Context context, Class clazz) {
		Intent newIntent = new Intent(context, clazz);
		context.startActivity(newIntent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tags used by this screen's requests are cancelled, so neither callback runs after
		// the activity is destroyed.
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("signlog");
			MyApplication.getHttpQueues().cancelAll("sign");
		}
	}
}
