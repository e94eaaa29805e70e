/*
 * Holds process-wide state: three private preference files, the Volley queue and a list of
 * activities. onCreate fills the static fields, so they stay null until the Application has
 * started. "user" keeps the token and curr_time, "domain" keeps the base address, the server and
 * local times and the links, and "userInfo" keeps the profile. Each save method writes its keys
 * with commit. clearUserInfo drops the profile and curr_time but keeps the token.
 */
package com.sylelor.news.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylelor.news.bean.result.ServiceTimeResult;
import com.sylelor.news.bean.result.TokenResult;
import com.sylelor.news.bean.result.UserInfoResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存用户、基地址和用户信息，持有请求队列
 */
public class MyApplication extends Application {
	public static MyApplication instance;
	/** token */
	public static SharedPreferences user;
	/** 基地址、服务器时间、链接 */
	public static SharedPreferences domain;
	/** 登录用户的信息 */
	public static SharedPreferences userInfoSp;
	private static RequestQueue queues;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		user = getSharedPreferences("user", Context.MODE_PRIVATE);
		domain = getSharedPreferences("domain", Context.MODE_PRIVATE);
		userInfoSp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// One queue serves the whole app; HomeTabFragment cancels its requests through it by tag.
		queues = Volley.newRequestQueue(getApplicationContext());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}

	public void saveDomain(String url, Context context) {
		domain.edit().putString("domain", url).commit();
	}

	public void saveServiceTime(String serviceTime, String localTime) {
		domain.edit().putString("service_time", serviceTime).putString("local_time", localTime).commit();
	}

	public void saveLink(ServiceTimeResult result) {
		ServiceTimeResult.Config config = result.getConfig();
		// Stores the four config values from the server reply; a null config makes this throw.
		domain.edit().putString("reg_type", config.getReg_type()).putString("reg_link", config.getReg_link())
				.putString("down_link", config.getDown_link()).putString("share_type", config.getShare_type()).commit();
	}

	public void saveToken(TokenResult result) {
		user.edit().putString("token", result.getToken()).commit();
	}

	public void saveCurrTime(String time) {
		user.edit().putString("curr_time", time).commit();
	}

	public void saveLoginUserInfo(UserInfoResult.Data data) {
		saveUserInfo(data);
	}

	public void saveUserInfo(UserInfoResult.Data data) {
		userInfoSp.edit().putString("nickname", data.getNickname()).putString("gender", data.getGender())
				.putString("mobile", data.getMobile()).putString("alipay", data.getAlipay())
				.putString("money", data.getMoney()).commit();
	}

	public void saveNickName(String nickname) {
		userInfoSp.edit().putString("nickname", nickname).commit();
	}

	public void saveAlipay(String alipay) {
		userInfoSp.edit().putString("alipay", alipay).commit();
	}

	public void saveMoney(String money) {
		userInfoSp.edit().putString("money", money).commit();
	}

	/**
	 * 退出或认证过期：清除用户信息，token保留
	 */
	public void clearUserInfo(Context context) {
		// Every key in userInfo goes, while only curr_time leaves the user file.
		userInfoSp.edit().clear().commit();
		user.edit().remove("curr_time").commit();
	}

	public void addActivity(Activity activity) {
		// Activities stay referenced here until removeActivity runs; adding the same one twice
		// finishes it twice.
		activities.add(activity);
	}

	/**
	 * 关闭记录的页面
	 */
	public void removeActivity() {
		// Finishes every recorded activity, then empties the list so a later call does nothing.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
