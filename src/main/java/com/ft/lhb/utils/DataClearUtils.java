/*
 * Static helpers that delete files under the app's cache, database and preference directories, or
 * under a given path. Every directory sweep goes through clearDirectory, which removes only the
 * directory's direct children.
 */
package com.ft.lhb.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/*******************************************************************************
 * 本类可用于清理缓存和偏好设置，SharedPreferences缓存了放在内部存储的/data/data/<package-name>/shared_prefs下，其他缓存放在内部存储的/data/data/<package-name>/cache/下
 * 
 * 若使用了ExternalCacheDir，则对应文件存储到系统储存空间 com.example.test/cache/xxxx
 ******************************************************************************/
public class DataClearUtils {

	/**
	 * 只清理cache下的缓存文件，不递归删除子文件夹的内容
	 * 
	 * @param context
	 */
	public static void clearCache(Context context) {
		clearDirectory(context.getCacheDir());
	}

	/**
	 * 清理偏好设置文件shared_prefs/info.xml
	 * 
	 * @param context
	 * @param name
	 *            未使用
	 */
	public static void clearSharedPrefs(Context context, String name) {
		// Always targets info.xml under the package's data directory on the fixed /data/data path,
		// whatever name is passed.
		File sharedPrefsFile = new File("/data/data/"
				+ context.getPackageName() + "/shared_prefs/info.xml");
		sharedPrefsFile.delete();
	}

	/**
	 * 只删除当前目录下的子项，不递归删除子文件夹的内容
	 * 
	 * @param dir
	 */
	private static void clearDirectory(File dir) {
		// 调用 file.isDirectory() 判断是文件夹的时候，需要先检查是否存在文件夹
		if (dir != null && dir.exists() && dir.isDirectory()) {
			// File.delete fails on non-empty directories, so subdirectories that still hold files
			// are left in place.
			for (File childFile : dir.listFiles()) {
				childFile.delete();
			}
		}
	}

	/**
	 * 清理指定目录
	 * 
	 * @param path
	 */
	public static void clearPath(String path) {
		File dir = new File(path);
		clearDirectory(dir);
	}

	/**
	 * 清理databases下的所有数据库文件
	 * 
	 * @param context
	 */
	public static void cleanDatabases(Context context) {
		// The path of lhds.db is used only to locate the databases directory; that database file
		// need not exist.
		clearDirectory(context.getDatabasePath("lhds.db").getParentFile());
	}

	/**
	 * 按名字删除数据库
	 * 
	 * @param context
	 * @param dbName
	 */
	public static void deleteDatabase(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	/**
	 * 清理扩展缓存
	 * 
	 * @param context
	 */
	public static void clearExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Runs only while external storage is mounted; otherwise nothing is deleted.
			clearDirectory(context.getExternalCacheDir());
		}
	}
}
