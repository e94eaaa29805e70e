/*
 * Gson target for the message list. Each Data carries type, title and content, all as strings, so
 * type is compared as text.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 消息，type为1的是通知
 */
public class NoticeResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String type, title, content;

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}
}
