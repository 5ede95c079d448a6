/*
 * Queries MediaStore for the file paths of external JPEG, PNG and GIF images, newest modified
 * first. It stores the cursor in helper.cursor and sends empty message 0 to helper.handler so the
 * receiver can read the result. context and helper must be set before run() is called.
 */
package com.ft.lhb.app.image.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片加载的线程
 *
 */
class DiskHelperQueryTask implements Runnable {
	Context context;
	DiskHelper helper;

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		ContentResolver mContentResolver = context.getContentResolver();
		//指定查找的文件类型
		Uri uri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;	//图片
		//过滤条件,这个列名根据上面的uri查询返回来的cursor中包含的列得出的
		String selection = MediaStore.Images.Media.MIME_TYPE+" IN (?,?,?)";
		//条件中占位符 ?的实际内容
		String[] selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif"};
		//执行查询,只返回图片的路径,返回一个cursor
		helper.cursor = mContentResolver.query(
				uri, 
				new String[]{MediaStore.Images.Media.DATA}, 
				selection, selectionArgs, 
				MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
		// The message goes out even when query returns a null cursor, so the receiver must check
		// for null.
		helper.handler.sendEmptyMessage(0);
	}

}
