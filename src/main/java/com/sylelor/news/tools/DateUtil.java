/*
 * Small Calendar helpers that give the current month number and the length of a given month.
 */
package com.sylelor.news.tools;

import java.util.Calendar;

/**
 * 日期工具：当前月份、某月的天数
 */
public class DateUtil {

	/**
	 * 当前月份(1-12)
	 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 某年某月(1-12)的天数
	 */
	public static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields, and the month is shifted to Calendar's 0-based
		// form; February of a leap year gives 29.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
