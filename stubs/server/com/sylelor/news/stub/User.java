/*
 * Stand-in for the app's backend, which can't be had: one user account of the API replacement
 * (ApiServer), kept in memory. Cash and Income are serialized as the app's beans read them.
 */
package com.sylelor.news.stub;

import java.util.ArrayList;
import java.util.List;

public class User {
	public String mobile, password, nickname = "", gender = "0", alipay = "", realName = "", inviter = "";
	public double money;
	public boolean active;
	/** yyyyMMdd of each sign-in */
	public List<String> signDays = new ArrayList<String>();
	/** withdrawals, oldest first */
	public List<Cash> cash = new ArrayList<Cash>();
	/** income records, oldest first */
	public List<Income> income = new ArrayList<Income>();

	public User(String mobile, String password, String inviter) {
		this.mobile = mobile;
		this.password = password;
		this.inviter = inviter == null ? "" : inviter;
	}

	/** a withdrawal: status as PresentRecordAdapter shows it: 0 "未审核", 1 "已审核未打款", 2 "已打款"; create_time in seconds */
	public static class Cash {
		public String status, create_time, money;

		public Cash(String status, String create_time, String money) {
			this.status = status;
			this.create_time = create_time;
			this.money = money;
		}
	}

	/** an income record: type "1".."11" as IncomeDetailedAdapter names them; create_time in seconds */
	public static class Income {
		public String money, type, content, create_time;

		public Income(String money, String type, String content, String create_time) {
			this.money = money;
			this.type = type;
			this.content = content;
			this.create_time = create_time;
		}
	}
}
