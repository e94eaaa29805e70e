/*
 * Carries the token that MyApplication.saveToken stores.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

/**
 * auth返回的token
 */
public class TokenResult extends Result {
	private String token;

	public String getToken() {
		return token;
	}
}
