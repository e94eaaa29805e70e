/*
 * Holds a plain year, month and day, set to today's date when constructed.
 */
package com.sylelor.news.tools;

import java.util.Calendar;

/**
 * 日期：年、月(1-12)、日，默认为今天
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added: January gives 0 + 1 = 1.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}
}
