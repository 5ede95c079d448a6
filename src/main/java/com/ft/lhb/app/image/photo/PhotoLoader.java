/*
 * Decodes image files scaled to a requested size on a two-thread pool and keeps the results in an
 * LRU cache measured in kilobytes. loadBitmap returns a cached bitmap at once. Otherwise it
 * returns null and later gives the decoded bitmap, which may be null, to the callback on the
 * thread that called it.
 */
package com.ft.lhb.app.image.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description 照片加载
 */
public class PhotoLoader {
	private LruCache<String, Bitmap> bitmapCache;
	private ExecutorService executor;
	
	public interface PhotoCallback {
		void onBitmapLoaded(String filePath, Bitmap bitmap);
	}
	
	PhotoLoader() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Budget in kilobytes: a 256 MB heap is 262144 KB, giving 32768 KB.
		int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String path, Bitmap bitmap) {
				return entrySize(path, bitmap);
			}
			protected int entrySize(String path, Bitmap bitmap) {
				if (bitmap==null) {
					return super.sizeOf(path, bitmap);
				}else {
					// Entry weight in kilobytes, to match the budget; 2160 row bytes * 1920 rows /
					// 1024 gives 4050.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			}
		};
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// Scales down only when both sides exceed the request, using the larger rounded ratio.
		if (width > reqWidth && height > reqHeight) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return inSampleSize;
	}
	
	private Bitmap getCachedBitmap(String path) {
		return bitmapCache.get(path);
	}
	
	private void addBitmapToCache(String path, Bitmap bitmap) {
		// Keeps the first bitmap cached for a path and ignores null decodes.
		if (bitmapCache.get(path) == null) {
			if (bitmap!=null) {
				bitmapCache.put(path, bitmap);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, width, height);
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
	
	/**
	 * Created lazily so a new pool is made after shutdown sets it to null.
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(2);
		}
		return executor;
	}
	
	public Bitmap loadBitmap(final String path, final int width, final int height, final PhotoCallback callback){
		try {
			Bitmap bitmap = getCachedBitmap(path);
			if(bitmap != null){
				return bitmap;
			}
			
			// Bound to the calling thread's looper, so loadBitmap must be called on a thread that
			// has one, and the callback runs on that thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					callback.onBitmapLoaded(path, (Bitmap) msg.obj);
				}
			};
			
			getExecutor().execute(new Runnable(){
				@Override
				public void run() {
					Bitmap bm = decodeSampledBitmap(path, width, height);
					Message msg = handler.obtainMessage();
					msg.obj = bm;
					// The result is posted before it is cached; a null bitmap still reaches the
					// callback.
					handler.sendMessage(msg);
					addBitmapToCache(path, bm);
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the bitmap will arrive through the callback, or that scheduling threw and was
		// only logged.
		return null;
		
	}
	
	public void shutdown() {
		if (executor!=null) {
			// Interrupts running decodes and drops queued ones, whose callbacks then never fire.
			executor.shutdownNow();
			executor = null;
		}
	}
	
	public void clearCache() {
		shutdown();
		if (bitmapCache!=null) {
			bitmapCache.evictAll();
		}
	}

}
