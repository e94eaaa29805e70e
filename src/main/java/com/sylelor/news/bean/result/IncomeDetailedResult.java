/*
 * Gson target for one page of income records; each Data holds money, type, content and create_time
 * as the strings the server sent.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 收益明细，每页10条
 */
public class IncomeDetailedResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String money, type, content, create_time;

		public String getMoney() {
			return money;
		}

		public String getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}
