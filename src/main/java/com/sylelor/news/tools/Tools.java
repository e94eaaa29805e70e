/*
 * Static helpers that the rest of the app calls for server settings, device and package details,
 * input checks and formatting. Several of them read values saved in MyApplication's domain and
 * userInfoSp preferences, so they depend on those values having been written first.
 */
package com.sylelor.news.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.sylelor.news.config.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Tools {
	/** 存在此文件时使用测试环境 */
	public static final String TEST_FLAG_FILE = "sylelor_news_test";

	/**
	 * 接口地址：基地址 + /open/
	 */
	public static String getDomain() {
		return MyApplication.domain.getString("domain", "") + "/open/";
	}

	/**
	 * 服务器时间(秒)：keepline返回的时间加上此后本地经过的秒数
	 */
	public static long getRealTime() {
		long serviceTime = Long.parseLong(MyApplication.domain.getString("service_time", "0"));
		long localTime = Long.parseLong(MyApplication.domain.getString("local_time", "0"));
		// Example: a saved server time of 1000, a saved local time of 990 and a local clock now at
		// 1005 seconds give 1000 + 1005 - 990 = 1015; with nothing saved, both default to 0 and
		// the result is plain local time.
		return serviceTime + System.currentTimeMillis() / 1000 - localTime;
	}

	public static boolean isExistFile() {
		return new File(Environment.getExternalStorageDirectory(), TEST_FLAG_FILE).exists();
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 设备标识
	 */
	public static String getPhoneImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isMobile(String mobile) {
		// Matches exactly 11 digits that start with 1 followed by 3 to 9, so "13800000001" passes
		// and "1380000" fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static String formatCurrTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * 金额保留两位小数
	 */
	public static String getFormatMoney(String money) {
		// The text is parsed as a float, so "3" becomes "3.00"; text that is not a number throws
		// NumberFormatException.
		return String.format(Locale.US, "%.2f", Float.parseFloat(money));
	}

	/**
	 * 已登录时才需要刷新用户信息
	 */
	public static boolean isNeedUpdateUserInfo() {
		// The mobile key marks a logged-in user here; when it is absent the lookup gives null and
		// this returns false.
		return MyApplication.userInfoSp.getString("mobile", null) != null;
	}
}
