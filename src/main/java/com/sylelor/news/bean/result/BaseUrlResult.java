/*
 * Gson target for the version reply: base addresses, a server message, current and minimum major
 * and minor versions, the update type and two links. Every value stays a string as sent, so
 * callers compare or parse them themselves.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

/**
 * 版本接口：基地址列表、服务器消息和版本信息。type 0提示，1可选更新，2强制更新
 */
public class BaseUrlResult extends Result {
	private ArrayList<String> domain;
	private String msg, major, minor, min_major, min_minor, type, url, downlink;

	public ArrayList<String> getDomain() {
		return domain;
	}

	public String getMsg() {
		return msg;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getMin_major() {
		return min_major;
	}

	public String getMin_minor() {
		return min_minor;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getDownlink() {
		return downlink;
	}
}
