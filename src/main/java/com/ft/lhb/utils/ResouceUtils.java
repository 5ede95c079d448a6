package com.ft.lhb.utils;

import com.ft.lhb.MyApplication;

/**
 * 资源读取: strings and colours through the application's resources.
 */
public class ResouceUtils {

    public static String getStringById(int id) {
        return MyApplication.getInstance().getResources().getString(id);
    }

    public static int getColorById(int id) {
        return MyApplication.getInstance().getResources().getColor(id);
    }
}
