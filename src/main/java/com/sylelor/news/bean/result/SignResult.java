/*
 * Gson target for a reward reply whose data holds only money; DailyRedMainAdapter also reads
 * packet claims with it.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

/**
 * 签到奖励
 */
public class SignResult extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private String money;

		public String getMoney() {
			return money;
		}
	}
}
