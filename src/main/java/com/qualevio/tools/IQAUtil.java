/*
 * Converts "yyyy-MM-dd HH:mm:ss" text to Unix seconds and seconds back to "MM-dd HH:mm" text, both
 * in the device's default time zone.
 */
package com.qualevio.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IQAUtil {

	/*
	 * "yyyy-MM-dd HH:mm:ss" 格式的日期 ---> 秒数
	 */
	public static long getSecondsFromDate(String expireDate) {
		long seconds = 0;
		if (expireDate == null || expireDate.trim().equals(" ")) {
			return seconds;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(expireDate);
			// Integer division drops the milliseconds; a null or unparseable string returns 0.
			seconds = date.getTime() / 1000l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/*
	 * 秒数 ---> "MM-dd HH:mm" 格式的日期
	 */
	public static String getDateFromSeconds(String seconds) {
		String dateStr = " ";
		if (seconds == null)
			return dateStr;
		Date date = new Date();
		try {
			// Seconds are scaled to milliseconds, so "90" becomes 90000.
			long msec = Long.parseLong(seconds);
			date.setTime(msec * 1000);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			// Non-numeric input returns this message text instead of a date, and null returns a
			// single space.
			return "Input   string: " + seconds + "   not   correct,   eg:2007-01-31 ";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		dateStr = sdf.format(date);
		return dateStr;
	}

}
