/*
 * Turns the current time into numeric strings and formats stored timestamps as "yyyy-MM-dd HH:mm"
 * in the device's default time zone.
 */
package kd.kdrive.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	private TimeUtil() {
	}

	public static String getNowDate() {
		// Milliseconds multiplied by 1000, which is a microsecond count.
		String time = String
				.valueOf(System.currentTimeMillis() * 1000L);
		return time;
	}

	public static String getNowTime() {
		String time = String
				.valueOf(System.currentTimeMillis());
		return time;
	}

	/**
	 * 根据秒数转化成日期
	 */
	public static String getStrTime(String cc_time) {
		// The input is in seconds. For example, "60" becomes 60000 ms, which formats as 1970-01-01
		// 00:01 in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000L));
	}
	
	/**
	 * Unlike getStrTime, the input is already in milliseconds.
	 */
	public static String getUploadStrTime(String cc_time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time));
	}
}
