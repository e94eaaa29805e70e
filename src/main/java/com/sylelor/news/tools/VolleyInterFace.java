/*
 * Adapts Volley's listener interfaces to two abstract callbacks: subclasses implement onMySuccess
 * and onMyError, and loadingListener and errorListener wrap them in new Volley listeners for a
 * request.
 */
package com.sylelor.news.tools;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 网络请求回调
 */
public abstract class VolleyInterFace {
	public Context mContext;
	public static Response.Listener<String> mSuccessListener;
	public static Response.ErrorListener mErrorListener;

	public VolleyInterFace(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this.mContext = context;
	}

	public abstract void onMySuccess(String result);

	public abstract void onMyError(VolleyError error);

	public Response.Listener<String> loadingListener() {
		// Each call builds a new listener and stores it in the static field, which then holds the
		// listener from the latest call.
		mSuccessListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onMySuccess(response);
			}
		};
		return mSuccessListener;
	}

	public Response.ErrorListener errorListener() {
		mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyError(error);
			}
		};
		return mErrorListener;
	}
}
