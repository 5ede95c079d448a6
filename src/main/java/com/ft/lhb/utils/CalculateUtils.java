/*
 * Stateless static helpers: density-based dp conversion, count formatting in units of ten
 * thousand, MD5 hex digests, cutting a value out of a link-like string, and a time-of-day window
 * check.
 */
package com.ft.lhb.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Calendar;

public class CalculateUtils {

	public static float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * getDensity(context) + 0.5f);
	}

	public static String formatWan(float value) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Divides by ten thousand and keeps two decimals, so 15000 becomes "1.50".
		return decimalFormat.format(value / 10000);
	}

	/**
	 * 格式化数量，达到一万时以万为单位
	 */
	public static String formatCount(int count) {
		// Below 10000 the plain number is returned, so 9999 gives "9999" and 15000 gives "1.50万".
		if (count < 10000)
			return count + "";
		else
			return formatWan(count) + "万";
	}

	/**
	 * 字符串MD5加密
	 * 
	 * @param str
	 *            待加密的字符串
	 * @return MD5加密后的字符串
	 */
	public static String md5(String str) {
		byte[] data = null;
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If UTF-8 encoding fails, data stays null and md5Hex returns an empty string.
		return md5Hex(data);
	}

	/**
	 * Takes the text after the last occurrence of head, up to the first "&". For example,
	 * "page?id=42&t=1" with head "id=" gives "42". With no "&" and ".html" present anywhere, the
	 * last five characters are dropped, so "x/id=42.html" gives "42". If head is absent, raw is
	 * returned unchanged.
	 */
	public static String extractAfter(String raw, String head) {
		String result = raw;
		int headPos = raw.lastIndexOf(head);
		if (headPos != -1) {
			result = result.substring(headPos + head.length(), result.length());
			int endPos = result.indexOf("&");
			if (endPos != -1) {
				result = result.substring(0, endPos);
			} else {
				String htmlString = ".html";
				if (result.contains(htmlString)) {
					result = result.substring(0,
							result.length() - htmlString.length());
				}
			}
		}

		return result;
	}

	/**
	 * md5
	 *
	 * @param data
	 *            待加密的字符串的byte[]形式
	 * @return 输入数据的Md5
	 */
	private static String md5Hex(byte[] data) {
		if (data == null)
			return "";

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		md.update(data);
		byte[] md5bytes = md.digest();
		StringBuffer hexValue = new StringBuffer();
		for (int j = 0; j < md5bytes.length; j++) {
			// Masks the signed byte to 0..255, and values below 16 get a leading zero, so 0x0a
			// becomes "0a" and the digest is always 32 lowercase hex characters.
			int val = md5bytes[j] & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * null safe equals
	 */
	public static boolean equalsSafe(Object a, Object b) {
		// Two nulls are equal, and a null never equals a non-null value.
		return a == b || (a != null && a.equals(b));
	}

	public static String getHtmlName(String homeLink) {
		String htmlNum = "";
		if (homeLink != null) {
			// A link without .html is named by its last path segment.
			int end = homeLink.indexOf(".html");
			if (end < 0)
				end = homeLink.length();
			// For "a/b/123.html", end is 7 and the last "/" before it is at 3, giving "123". A
			// link with no "/" yields everything before end.
			htmlNum = homeLink.substring(homeLink.lastIndexOf("/", end) + 1, end);
		}
		return htmlNum;
	}

	public static boolean isWithinHours(int hours) {
		Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);
		// currentHour now holds minutes since midnight.
		currentHour = currentMinute + currentHour * 60;

		int startHour = 7 * 60;// 早上7点
		int totalHours = hours * 60;// 总的时间

		// Inclusive window from 07:00 to hours:00. With hours 22, 22:00 is inside and 22:01 is
		// not. With hours below 7, no time of day qualifies.
		return (currentHour >= startHour && currentHour <= totalHours);
	}
}
