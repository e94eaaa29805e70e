/*
 * Login reply whose data reuses UserInfoResult.Data, so it fits MyApplication.saveLoginUserInfo.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

/**
 * 登录返回的用户信息，字段与用户信息接口相同
 */
public class LoginResult extends Result {
	private UserInfoResult.Data data;

	public UserInfoResult.Data getData() {
		return data;
	}
}
