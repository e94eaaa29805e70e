/*
 * Gson target for this month's sign-in records; each Data holds only the day string create_time_f.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 本月签到记录，create_time_f为yyyyMMdd
 */
public class SignLogResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String create_time_f;

		public String getCreate_time_f() {
			return create_time_f;
		}
	}
}
