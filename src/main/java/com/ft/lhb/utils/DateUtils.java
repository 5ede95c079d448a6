/*
 * Static date helpers built on SimpleDateFormat, which is not thread-safe. The shared "MM-dd
 * HH:mm:ss" formatter is used only inside synchronized methods, while the day comparison gets a
 * per-thread "yyyy-MM-dd" formatter from a ThreadLocal.
 */
package com.ft.lhb.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/**
	 * Shared by formatTimestamp and formatDate, which both lock on the class before using it.
	 */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss", Locale.getDefault());
	/** yyyy-MM-dd */
	private static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
		// Called once per thread through initialValue, so each thread formats with its own
		// instance.
		protected SimpleDateFormat createFormatter() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}

		@Override
		protected SimpleDateFormat initialValue() {
			return createFormatter();
		}
	};

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private DateUtils() {
		throw new AssertionError();
	}

	public static int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);
		// month is 1-based. Rolling DATE back from day 1 wraps to the last day of the same month
		// without changing the month, so year 2024, month 2 gives 29.
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static synchronized String formatTimestamp(long timesnamp) {
		return formatWith(timesnamp, timeFormat);
	}

	/**
	 * Not synchronized, so a formatter shared across threads must be guarded by the caller.
	 */
	public static String formatWith(long timesnamp, SimpleDateFormat format) {
		return format.format(timesnamp);
	}

	/**
	 * 格式化输出当前时间
	 * 
	 * @param format
	 *            指定标准时间格式的格式
	 */
	public static String formatNow(SimpleDateFormat format) {
		return formatWith(currentTimeMillis(), format);
	}

	/**
	 * 格式化为默认形式(MM-dd HH:mm:ss)的当前时间
	 */
	public static String currentTimeString() {
		return formatTimestamp(currentTimeMillis());
	}

	/**
	 * 格式化时间形式
	 * 
	 * @param timenLong
	 *            时间戳
	 */
	public static synchronized String formatDate(long timenLong) {
		Date date = new Date(timenLong);
		return timeFormat.format(date);
	}

	/**
	 * 判断时间戳是否属于当天
	 */
	public static boolean isSameDay(long compareTime) {
		// Zero or negative timestamps are never the same day. Otherwise both dates are compared as
		// yyyy-MM-dd strings in the default time zone.
		if (compareTime <= 0) {
			return false;
		}
		Date dateOld = new Date(compareTime); // 根据long类型的毫秒数生命一个date类型的时间
		Date dateNow = new Date();
		boolean isSameDay = null != dateOld
				&& dateFormatHolder.get().format(dateNow).equals(
						dateFormatHolder.get().format(dateOld));
		return isSameDay;
	}
}
