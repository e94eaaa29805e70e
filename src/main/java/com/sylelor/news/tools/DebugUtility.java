/*
 * Writes debug-level log lines under one tag, and only in debug builds; release builds drop them.
 */
package com.sylelor.news.tools;

import android.util.Log;

import com.sylelor.news.BuildConfig;

/**
 * 调试日志
 */
public class DebugUtility {
	private static final String TAG = "news";

	public static void showLog(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
