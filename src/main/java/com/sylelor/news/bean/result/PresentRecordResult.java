/*
 * Gson target for one page of withdrawal records; each Data's status, create_time and money are
 * strings exactly as sent.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 提现记录，每页10条
 */
public class PresentRecordResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String status, create_time, money;

		public String getStatus() {
			return status;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getMoney() {
			return money;
		}
	}
}
