package com.sylelor.news.config;

/**
 * 配置
 */
public class Config {
	/** 头像上传地址 */
	public static final String BASE_URL = "http://upload.sylelor-news.example/upload";
}
