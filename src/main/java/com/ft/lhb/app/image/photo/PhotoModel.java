/*
 * Queries the device's external image store for PNG, JPEG and optionally GIF files, either as a
 * list of photos or as albums grouped by folder. queryPhotos can limit results to one folder by
 * its display name and returns paths newest first. queryAlbums returns one entry per folder with
 * its picture count and a cover path, preceded by a combined entry named 全部. Both return null when
 * the resolver gives no cursor.
 */
package com.ft.lhb.app.image.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * @description 图片model
 * */
public class PhotoModel {
	private static final Uri externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	public static class Photo {
		public String bucketName = "";
		public String path = "";
		/**
		 * Starts false; nothing here changes it, so callers toggle it.
		 */
		public boolean checked = false;
		Photo() {}
		Photo(String path) {
			this.path = path;
		}
	}
	
	public static class Album {
		public String name = "";
		public String coverPath = "";
		public int count = 0;
	}
	
	/**
	 * The placeholders fix the argument order: MIME types first, then the folder name in the last
	 * slot, index 3 with GIFs and 2 without.
	 */
	public static ArrayList<Photo> queryPhotos(Context context, String dirName, boolean containsGif) {
		String selection = null;
		String[] selectionArgs = null;
		if(containsGif){
			if (dirName != null) {
				// SIZE > 0 leaves out entries whose files are empty.
				selection = MediaStore.Images.Media.MIME_TYPE + " IN (?,?,?)" + " AND " 
						    + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?" + " AND " 
						    + MediaStore.Images.Media.SIZE + ">0";
				selectionArgs = new String[4];
				selectionArgs[3] = dirName;
			} else {
				selection = MediaStore.Images.Media.MIME_TYPE + " IN (?,?,?)" + " AND " 
							+ MediaStore.Images.Media.SIZE + ">0";
				selectionArgs = new String[3];
			}
			selectionArgs[0] = "image/png";
			selectionArgs[1] = "image/gif";
			selectionArgs[2] = "image/jpeg";
		}else{
			if (dirName != null) {
				selection = MediaStore.Images.Media.MIME_TYPE + " IN (?,?)" + " AND " 
						    + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?" + " AND " 
						    + MediaStore.Images.Media.SIZE + ">0";
				selectionArgs = new String[3];
				selectionArgs[2] = dirName;
			} else {
				selection = MediaStore.Images.Media.MIME_TYPE + " IN (?,?)" + " AND " 
							+ MediaStore.Images.Media.SIZE + ">0";
				selectionArgs = new String[2];
			}
			selectionArgs[0] = "image/png";
			selectionArgs[1] = "image/jpeg";
		}
		if (selection==null) {
			new NullPointerException("selection can not null");
		}
		
        // Sorted by modification date, newest first; column 0 is the file path and column 1 the
        // folder name, the order readPhoto depends on.
        Cursor cursor = context.getContentResolver().query(externalImageUri, new String[]{
                	MediaStore.Images.Media.DATA, 
        			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        		}, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        ArrayList<Photo> list = null;
        // A null cursor gives null rather than an empty list, so callers must check for both.
        if (cursor != null) {
        	list = new ArrayList<Photo>();
            while (cursor.moveToNext()) {
            	list.add(readPhoto(cursor));
            }
            cursor.close();
        }
		return list;
	}
	
	private static Photo readPhoto(Cursor cursor) {
		Photo photo = new Photo();
		// Column indexes follow the projection order in queryPhotos.
		photo.path = cursor.getString(0);
		photo.bucketName = cursor.getString(1);
		return photo;
	}
	
	public static ArrayList<Album> queryAlbums(Context context, boolean containsGif) {
		String selection = "";
		String[] selectionArgs = null;
		if(containsGif){
			// The text closes the parenthesis the resolver wraps around a selection and adds GROUP
			// BY (bucket name; the resolver's own closing parenthesis ends it, so each row is one
			// folder with COUNT(*) as its size.
			selection = MediaStore.Images.Media.MIME_TYPE + " IN (?,?,?)" + " AND " 
						+ MediaStore.Images.Media.SIZE + ">0)" + " GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
			selectionArgs = new String[]{"image/png", "image/gif", "image/jpeg"};
		}else{
			selection = MediaStore.Images.Media.MIME_TYPE + " IN (?,?)" + " AND " 
						+ MediaStore.Images.Media.SIZE + ">0)" + " GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
			selectionArgs = new String[]{"image/png", "image/jpeg"};
		}
		 
		// The projection puts _count at index 3, read below as the album size.
		Cursor cursor = context.getContentResolver().query(
				externalImageUri, 
				new String[]{
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA, 
                    MediaStore.Images.Media.DATE_MODIFIED,
                    "COUNT(*) AS _count" 
                }, 
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return null;
		} 
		
		ArrayList<Album> list = new ArrayList<Album>();
		int count = 0;
		Album allAlbum;
		while (cursor.moveToNext()) {
			Album album = new Album();
			album.name = cursor.getString(0);
			// The cover is the path from whichever row SQLite keeps for the group.
			album.coverPath = cursor.getString(1);
			album.count = cursor.getInt(3);
			count += album.count;
			list.add(album);
		}
		
		cursor.close();
		// The combined entry is added only when at least one folder exists; it takes the first
		// folder's cover and the sum of all counts, so folders of 12 and 30 give 全部 with 42.
		if (list.size() != 0) {
			allAlbum = new Album();
			allAlbum.name = "全部";
			allAlbum.coverPath = list.get(0).coverPath;
			allAlbum.count = count;
			// Inserted at index 0, so each folder's index is one more than its cursor row.
			list.add(0, allAlbum);
		}
		return list;
	}
	
}
