/*
 * Builds Volley string requests, either POST with form parameters or GET with extra headers, wires
 * them to a VolleyInterFace's callbacks, and queues them by tag on the app-wide queue.
 */
package com.sylelor.news.tools;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sylelor.news.config.MyApplication;

import java.util.Map;

/**
 * 网络请求：同一个tag的旧请求先撤销
 */
public class VolleyRequest {

	public static void RequestPost(Context context, String url, String tag, final Map<String, String> params,
			VolleyInterFace vif) {
		StringRequest request = new StringRequest(Request.Method.POST, url, vif.loadingListener(), vif.errorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley encodes this map as the form body when the POST is sent.
				return params;
			}
		};
		add(tag, request);
	}

	public static void RequestAddHeadGet(Context context, String url, String tag, final Map<String, String> headParams,
			VolleyInterFace vif) {
		StringRequest request = new StringRequest(Request.Method.GET, url, vif.loadingListener(), vif.errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headParams;
			}
		};
		add(tag, request);
	}

	/**
	 * 撤销同一tag的旧请求后加入队列
	 */
	private static void add(String tag, StringRequest request) {
		// Cancelling first means a new request with the same tag replaces any request still
		// pending under it, and the cancelled one's callbacks do not run.
		MyApplication.getHttpQueues().cancelAll(tag);
		request.setTag(tag);
		MyApplication.getHttpQueues().add(request);
	}
}
