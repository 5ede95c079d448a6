/*
 * Holds the image query cursor and the Handler told once DiskHelperQueryTask has filled it.
 */
package com.ft.lhb.app.image.utils;

import android.database.Cursor;
import android.os.Handler;

/**
 * 从本地获取相关的资源
 *
 */
public class DiskHelper {
	Cursor cursor;
	Handler handler;
}
