/*
 * Gson target for the daily red packet list. Each Data carries the id posted when claiming, plus
 * the title and money shown in its row.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 每日红包列表
 */
public class DailyRedListResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String id, title, money;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getMoney() {
			return money;
		}
	}
}
