/*
 * Shows the photo albums in a bottom popup that is 70% of the screen height, each row with a
 * cover, name, count and a mark on the selected album. Tapping a row records it, reports it
 * through PhotoAlbumCallback and redraws the list; a touch outside the window closes it. Covers
 * come from a PhotoLoader owned by this window, either at once from its cache or later through a
 * callback checked against the row's tag.
 */
package com.ft.lhb.app.image.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.image.photo.PhotoModel.Album;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.CalculateUtils;

import java.util.ArrayList;

/**
 * @description 照片组PopupWindow
 * */
public class PhotoAlbumPopupWindow {
	private Activity activity;
	private ArrayList<Album> albums;
	private PopupWindow popupWindow;
	/**
	 * Index into albums of the row that shows the chosen mark; 0 is the combined album when the
	 * list comes from PhotoModel.queryAlbums.
	 */
	private int selectedIndex =0;
	private PhotoAlbumCallback callback;
	private PhotoLoader photoLoader;
	
	PhotoAlbumPopupWindow(Activity activity, ArrayList<Album> albums, PhotoAlbumCallback callback) {
		this.activity = activity;
		this.albums = albums;
		this.callback = callback;
		this.photoLoader = new PhotoLoader();
		initView();
	}
	
	private void initView() {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.item_image_all_dir, null);
		// Focusable window as wide as the screen; its height is 70% of Config.screenHeight, so
		// 1920 gives 1344.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (Config.screenHeight * 0.7f), true);
		
		final ListView listView = (ListView) contentView.findViewById(R.id.image_chose_listview);
		listView.setAdapter(new AlbumAdapter());
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Without a callback the tap changes nothing, not even the mark.
				if (callback != null) {
					selectedIndex = position;
					callback.onAlbumSelected(position, albums.get(position));
					((AlbumAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		
		// The transparent background together with setOutsideTouchable lets the window receive
		// ACTION_OUTSIDE, which the interceptor below turns into a dismissal.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.image_popup_dir);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				} 
				return false;
			}
		});
	}

	interface PhotoAlbumCallback {
		void onAlbumSelected(int index, Album album);
	}
	
	void dismiss() {
		popupWindow.dismiss();
	}
	
	/**
	 * Anchored to the decor view, so the window sits at the bottom center of the activity's
	 * window.
	 */
	void show() {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/***
	 * @description 照片组Adapter
	 * */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no recycled view is given; otherwise the holder kept in
			// its tag saves the findViewById lookups.
			if (convertView==null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_chose_all_dir, null);
				holder.cover = (ImageView)convertView.findViewById(R.id.image_dir_item);
				holder.name = (TextView)convertView.findViewById(R.id.image_dir_name);
				holder.count = (TextView)convertView.findViewById(R.id.image_dir_num);
				holder.chosen = (ImageView)convertView.findViewById(R.id.image_dir_ischoose);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			Album album = albums.get(position);
			loadAlbumCover(holder.cover, album.coverPath);
			holder.name.setText(album.name);
			// The count is shown followed by 张.
			holder.count.setText(album.count + "张");
			if (position == selectedIndex) {
				holder.chosen.setVisibility(View.VISIBLE);
			}else {
				holder.chosen.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Tags the view with the path first; both the cached result and the later callback are
		 * applied only while the tag still equals that path, so a recycled row does not get
		 * another album's cover.
		 */
		private void loadAlbumCover(final ImageView imageView, final String photoPath) {
			if (imageView!=null) {
				imageView.setTag(photoPath);
				PhotoLoader.PhotoCallback callback = new PhotoLoader.PhotoCallback() {
					@Override
					public void onBitmapLoaded(String path, Bitmap bitmap) {
						if (imageView.getTag()!=null && imageView.getTag().equals(path)) {
							if (bitmap!=null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				};
				// Square side of 72 times the value from CalculateUtils.getDensity; at 3.0 that is
				// 216 pixels.
				int albumCoverSize = (int)(72f * CalculateUtils.getDensity(activity));
				// Returns the cached bitmap at once, or null while the decode runs and the
				// callback fires later.
				Bitmap bitmap = photoLoader.loadBitmap(photoPath, albumCoverSize, albumCoverSize, callback);
				if (bitmap!=null && imageView.getTag()!=null && imageView.getTag().equals(photoPath)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
		
		class Holder {
			ImageView cover;
			TextView name;
			TextView count;
			ImageView chosen;
		}
		
	}
	
}
