/*
 * Formats a millisecond timestamp as yyyy-MM-dd HH:mm:ss in the device's default time zone.
 */
package com.dalmevo.bjbus.gaodemap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 高德定位的辅助方法
 */
public class AMapUtil
{
	/**
	 * 把定位时间(毫秒)转成 yyyy-MM-dd HH:mm:ss
	 */
	public static String convertToTime(long time)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return df.format(new Date(time));
	}
}
