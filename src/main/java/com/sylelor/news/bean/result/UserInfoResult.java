/*
 * Gson target for the user profile; MyApplication.saveUserInfo copies all five Data strings into
 * the userInfo preferences under the same names.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

/**
 * 用户信息
 */
public class UserInfoResult extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private String nickname, gender, mobile, alipay, money;

		public String getNickname() {
			return nickname;
		}

		public String getGender() {
			return gender;
		}

		public String getMobile() {
			return mobile;
		}

		public String getAlipay() {
			return alipay;
		}

		public String getMoney() {
			return money;
		}
	}
}
