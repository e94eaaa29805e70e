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
		MyApplication.getHttpQueues().cancelAll(tag);
		StringRequest request = new StringRequest(Request.Method.POST, url, vif.loadingListener(), vif.errorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		request.setTag(tag);
		MyApplication.getHttpQueues().add(request);
	}

	public static void RequestAddHeadGet(Context context, String url, String tag, final Map<String, String> headParams,
			VolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		StringRequest request = new StringRequest(Request.Method.GET, url, vif.loadingListener(), vif.errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headParams;
			}
		};
		request.setTag(tag);
		MyApplication.getHttpQueues().add(request);
	}
}
