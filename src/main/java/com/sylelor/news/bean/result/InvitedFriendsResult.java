/*
 * Gson target for one page of invited friends, each with a mobile and an active value kept as
 * strings.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 邀请的好友，每页10条
 */
public class InvitedFriendsResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public class Data {
		private String mobile, active;

		public String getMobile() {
			return mobile;
		}

		public String getActive() {
			return active;
		}
	}
}
