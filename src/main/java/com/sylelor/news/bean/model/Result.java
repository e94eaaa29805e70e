/*
 * Common status code and message that the reply types extend; Gson fills both.
 */
package com.sylelor.news.bean.model;

/**
 * 接口返回的公共部分：状态码和提示信息
 */
public class Result {
	private int status;
	private String info;

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}
}
