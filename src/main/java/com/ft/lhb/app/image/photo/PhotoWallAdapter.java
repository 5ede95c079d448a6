/*
 * Binds the photo list to grid cells, showing a camera icon for the "Q_CAMERA_PATH_Q" entry and a
 * PhotoLoader thumbnail for every other path. Each ImageView's tag holds the path it is bound to.
 * A loaded bitmap is shown only while the tag still matches, so a recycled cell never shows a
 * bitmap meant for an earlier item. Taps go to the PhotoWallItemClick listener with the bound
 * position. release() empties the list and clears and drops the loader.
 */
package com.ft.lhb.app.image.photo;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;

import java.util.ArrayList;

public class PhotoWallAdapter extends RecyclerView.Adapter {
	private PhotoWallActivity activity;
	protected ArrayList<PhotoModel.Photo> photos;
	private int thumbSize;
	private PhotoLoader loader;

	PhotoWallAdapter(PhotoWallActivity activity, ArrayList<PhotoModel.Photo> photos) {
		this.activity = activity;
		this.photos = photos;
		loader = new PhotoLoader();
		// Thumbnails are square at 90% of a third of the screen width; for example, a 1080 px
		// screen gives 360 * 0.9 = 324 px.
		this.thumbSize = (int) ((activity.getResources().getDisplayMetrics().widthPixels/3)*0.9f);
	}

	private void bindImage(final ImageView imageView, String path) {
		if (imageView != null) {
			if (path == null)
				imageView.setImageResource(R.mipmap.ic_launcher);
			if (CalculateUtils.equalsSafe(path, "Q_CAMERA_PATH_Q")) {
				imageView.setImageResource(R.mipmap.open_camera);
			} else {
				PhotoLoader.PhotoCallback photoCallback = new PhotoLoader.PhotoCallback() {
					@Override
					public void onBitmapLoaded(String path, Bitmap bitmap) {
						// The cell may have been rebound to another path by the time this runs, so
						// the tag is checked again.
						if (imageView.getTag() != null && imageView.getTag().equals(path)) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				};
				// A bitmap returned directly is shown at once, under the same tag check as the
				// callback.
				Bitmap bitmap = loader.loadBitmap(path, thumbSize, thumbSize, photoCallback);
				if (bitmap != null) {
					if (imageView.getTag() != null && imageView.getTag().equals(path))
						imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public void release() {
		photos.clear();
		notifyDataSetChanged();
		if (loader != null){
			loader.clearCache();
			loader = null;
		}
	}

	private PhotoWallItemClick itemClickListener;

	public void setItemClickListener(PhotoWallItemClick itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return photos.size();
	}
	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		((PhotoWallHolder)holder).image.setImageResource(R.mipmap.image_icon_default_pic);
		// The tag is set before bindImage, because its match checks compare against this path.
		final String path = photos.get(position).path;
		((PhotoWallHolder)holder).image.setTag(path);
		bindImage(((PhotoWallHolder)holder).image, path);
		if (itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured at bind time.
					itemClickListener.onItemClick(position, (PhotoWallHolder)holder);
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PhotoWallHolder(LayoutInflater.from(activity).inflate(R.layout.item_image_gridview_img, parent, false));
	}

	class PhotoWallHolder extends RecyclerView.ViewHolder{
		ImageView image;
		ImageButton select;

		public PhotoWallHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image_dir_list_img);
			select = (ImageButton) itemView.findViewById(R.id.image_dir_list_select);
			// The selection button is hidden, so a tap on the cell is the only way to choose.
			select.setVisibility(View.GONE);
		}
	}

	interface PhotoWallItemClick{
		void onItemClick(int position, PhotoWallHolder holder);
	}
}
