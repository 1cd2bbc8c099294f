/*
 * Formats the current time and compares two timestamps, both with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.lorvara.android.zface.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @category 日期工具类
 */
public class DateUtil {
	/**
	 * @category 获取当前日期字符串
	 * @return
	 */
	public static String getNowDate() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return sf.format(Calendar.getInstance().getTime()); // 新建一个日期对象，默认参数为当前日期
	}

	/**
	 * @category 比较日期大小
	 * @return
	 */
	public static boolean compareDate(String date1, String date2) {
		boolean flag = false;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		try {
			Date d1 = sf.parse(date1);// 将系统时间转换成当前日期对象
			Date d2 = sf.parse(date2);// 将指定时间转换成当前日期对象
			// Gives true only when date1 is strictly later: 10:00:01 against 10:00:00 gives true,
			// equal times give false, and text that fails to parse also gives false.
			if (d1.after(d2)) {
				flag = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

}
