/*
 * Shows device images in a three-column grid whose first cell is a camera tile, and turns a tapped
 * image or a new camera photo into a crop request. onCreate loads the photo list, puts the
 * "Q_CAMERA_PATH_Q" entry at index 0 and hands the list to PhotoWallAdapter. A tap starts the
 * camera (request 5001) or CorpActivity (request 5002). onActivityResult chains a camera result
 * into the crop screen and ends this screen once a crop succeeds. The album popup swaps the
 * adapter's list for the chosen album. cameraPath links the camera launch to its result and
 * survives a rebuild through the saved state.
 */
package com.ft.lhb.app.image.photo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.image.CorpActivity;
import com.ft.lhb.app.image.common.ImageBaseActivity;
import com.ft.lhb.app.image.utils.ImageUtils;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.NoticeUtils;

import java.util.ArrayList;

/**
 * 相册选择
 *
 */
public class PhotoWallActivity extends ImageBaseActivity implements View.OnClickListener{
	private RecyclerView recyclerView;
	private PhotoWallAdapter adapter;
	private ArrayList<PhotoModel.Photo> photos;
	private PhotoAlbumPopupWindow albumPopup;
	/**
	 * Path of the image the camera was told to write, read back once request 5001 returns; kept in
	 * the saved state, since the screen may be rebuilt while the camera app is in front.
	 */
	private String cameraPath;
	
	
	/**
	 * Inserts an empty MediaStore image row to get a content Uri, tells the camera to write there
	 * and returns that Uri's file path. If anything throws, for example when no camera app exists,
	 * it shows a message and returns null, so the 5001 result skips cropping.
	 */
	private String takeCameraPhoto(){
		try {
			// 使用ContentValues的形式
			ContentValues values = new ContentValues();
			Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// 系统相机的action标识
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定图片输出地址
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(openCameraIntent, 5001);
			// The path is resolved after launch; the caller stores it in cameraPath for the 5001
			// result.
			return ImageUtils.getPathFromUri(this, photoUri);
		} catch (Exception e) {
			NoticeUtils.showMessage(MyApplication.getInstance(), "找不到相机程序，无法打开相机");
		}
		return null;
	}
	
	/**
	 * CorpActivity gets the image path under the key "path" and reports back under request 5002.
	 */
	private void openCrop(String path){
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setClass(this, CorpActivity.class);
		startActivityForResult(intent, 5002);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5001:
			if (resultCode == RESULT_OK && cameraPath != null){
				openCrop(cameraPath);
			}
			break;
		case 5002:		//裁剪返回
			// The crop counts only when MyApplication.croppedBitmap is set; the crop's result
			// Intent is passed on unchanged to whoever opened this screen.
			if (MyApplication.croppedBitmap != null && resultCode == RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_chose_alldir_layout:
			// The popup and its album list are built on the first tap only; later taps reuse both.
			if (albumPopup == null){
				albumPopup = new PhotoAlbumPopupWindow(this, PhotoModel.queryAlbums(this, true), 
						new PhotoAlbumPopupWindow.PhotoAlbumCallback() {
							@Override
							public void onAlbumSelected(int position, PhotoModel.Album album) {
								// A null album name asks for photos from every album, so the "全部"
								// album maps to null.
								String albumName = null;
								if (album != null && !TextUtils.isEmpty(album.name) && !album.name.equals("全部"))
									albumName = album.name;
								photos = PhotoModel.queryPhotos(PhotoWallActivity.this, 
										albumName, true);
								if (photos == null){
									NoticeUtils.showMessage(MyApplication.getInstance(), "获取图片失败");
									return;
								}
								// Only the "全部" view gets the camera tile at index 0; other albums
								// start straight with photos.
								if (album != null && "全部".equals(album.name))
									photos.add(0, new PhotoModel.Photo("Q_CAMERA_PATH_Q"));
								// The adapter takes this list object itself, not a copy.
								adapter.photos = photos;
								adapter.notifyDataSetChanged();
								albumPopup.dismiss();
							}
				});
			}
			albumPopup.show();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			cameraPath = savedInstanceState.getString("cameraPath");
		setContentView(R.layout.activity_photo_wall);
		recyclerView = (RecyclerView)findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		final int padding = CalculateUtils.dpToPx(this, 2.0F);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.left = padding;
				outRect.bottom = padding;
				// Each cell gets a 2dp left and bottom gap, and cells in the first column
				// (positions 0, 3, 6 and so on) get no left gap, so the grid stays flush with the
				// left edge.
				if (parent.getChildAdapterPosition(view)%3 == 0){
					outRect.left = 0;
				}
			}
		});
		photos = PhotoModel.queryPhotos(this, null, true);
		// A failed query ends the screen; adapter stays null, and onDestroy checks for that.
		if (photos == null){
			NoticeUtils.showMessage(MyApplication.getInstance(), "获取图片失败");
			finish();
		}else{
			photos.add(0, new PhotoModel.Photo("Q_CAMERA_PATH_Q"));
			adapter = new PhotoWallAdapter(this, photos);
			recyclerView.setAdapter(adapter);
			adapter.setItemClickListener(new PhotoWallAdapter.PhotoWallItemClick() {
				@Override
				public void onItemClick(int position, PhotoWallAdapter.PhotoWallHolder holder) {
					// The adapter stores each cell's path as the image tag in onBindViewHolder, so
					// the tag identifies the tapped item.
					String path = (String) holder.image.getTag();
					if (path != null){
						if (path.equals("Q_CAMERA_PATH_Q")){
							cameraPath = takeCameraPhoto();
						}else{
							openCrop(path);
						}
					}
				}
			});
			findViewById(R.id.image_chose_alldir_layout).setOnClickListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onDestroy() {
		// adapter is null when the photo query failed in onCreate.
		if (adapter != null)
			adapter.release();
		recyclerView.getRecycledViewPool().clear();
		super.onDestroy();
	}

}
