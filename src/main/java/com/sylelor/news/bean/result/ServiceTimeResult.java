/*
 * Holds a response whose data is a single string, plus a config block of four strings for
 * registration type, download and registration links, and share type. The class has accessors only
 * and does no parsing.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

public class ServiceTimeResult extends Result {
	private Config config;
	
	
	/**
	 * Unlike the list-based results, data here is one plain string.
	 */
	private String data;
	
	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	

	/**
	 * Inner class, so every instance is bound to an enclosing ServiceTimeResult.
	 */
	public class Config {
		private String reg_type,down_link,reg_link,share_type;
	

		public String getReg_type() {
			return reg_type;
		}

		public void setReg_type(String reg_type) {
			this.reg_type = reg_type;
		}

		public String getReg_link() {
			return reg_link;
		}

		public void setReg_link(String reg_link) {
			this.reg_link = reg_link;
		}

		
		

		public String getShare_type() {
			return share_type;
		}

		public void setShare_type(String share_type) {
			this.share_type = share_type;
		}

		public String getDown_link() {
			return down_link;
		}

		public void setDown_link(String down_link) {
			this.down_link = down_link;
		}
		
	}
	
	
}
