/*
 * Formats a millisecond count as a minutes-and-seconds string, going through Date and
 * SimpleDateFormat.
 */
package com.dy.rcp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */

public class DateUtil {

	/**
	 * @param milliseconds 毫秒数
	 * @return 格式化后的时间 mm:ss，如 05:23
	 */
	public static String milliseconds2Time(long milliseconds){
		Date date = new Date();
		date.setTime(milliseconds);
		// A new formatter is made on each call. The pattern mm:ss drops any hours, and the fields
		// are read in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss",
				Locale.CHINA);
		String timeFormat = sdf.format(date);
		return timeFormat;
	}

}
