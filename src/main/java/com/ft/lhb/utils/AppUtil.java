/*
 * Tells whether the current local hour lies in a half-open range of hours.
 */
package com.ft.lhb.utils;

import java.util.Calendar;

/**
 * 应用工具（旧版）
 */
public class AppUtil {

    /**
     * 当前时间是否在[startHour, endHour)点之间
     */
    public static boolean isInTimeRange(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, (8, 22) holds from 8:00 to 21:59, while (22, 6) never holds.
        return hour >= startHour && hour < endHour;
    }
}
