/*
 * Wraps a PhotoView that loads one image URL asynchronously through ImageLoader and keeps a
 * loaded flag. On success it posts the page position to the given handler, shows the bitmap and
 * closes the activity on a tap; on failure it shows a notice naming the URL.
 */
package com.ft.lhb.app.image.dao;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.ft.lhb.app.image.ShowBigActivity;
import com.ft.lhb.app.image.view.photoview.PhotoView;
import com.ft.lhb.app.image.view.photoview.PhotoViewAttacher;
import com.ft.lhb.utils.NoticeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * @description 显示PhotoView
 */
public class ShowImage {
	private boolean loaded = false;
	private PhotoView photoView;
	
	public ShowImage(final String imgUrl, final ShowBigActivity activity, final int position, final Handler handler){
		photoView = new PhotoView(activity);
		// Loading starts in the constructor, so the returned PhotoView is empty until the bitmap
		// arrives.
		ImageLoader.getInstance().loadImage(imgUrl, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build(),
		        new SimpleImageLoadingListener() {
			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        // A loaded bitmap first sends message 0 with the position boxed as an Integer,
			        // then shows the image.
			        if ( loadedImage != null ) {
			        	//更新底下选择的图片
			        	handler.obtainMessage(0, position).sendToTarget();
			        	photoView.setImageBitmap(loadedImage);
			    		// The tap listener is attached only after a successful load, so a tap
			    		// before then does not close the activity.
			    		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
							@Override
							public void onViewTap(View view, float x, float y) {
								activity.finish();
							}
			    		});
			        }
			    }
			    @Override
			    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    	// loadImage has no target view, so the notice goes through the activity.
			    	NoticeUtils.showMessage(activity, "加载图片失败："+imgUrl);
			    }
		});
		
	}
	
	public PhotoView getPhotoView(){
		return photoView;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	
	
	
}
