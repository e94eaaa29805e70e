/*
 * Gson target for the categories. Each Data's id becomes a page's cateid, and its name becomes the
 * tab title.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 分类栏目
 */
public class GetCateResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String id, name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
