/*
 * Loads the image file named by the Intent's "path" extra into a crop layout. When the complete
 * button is tapped, it stores the clipped bitmap in MyApplication.croppedBitmap, returns RESULT_OK
 * and finishes.
 */
package com.ft.lhb.app.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.image.common.ImageBaseActivity;
import com.ft.lhb.app.image.utils.ImageUtils;
import com.ft.lhb.app.image.view.crop.ClipImageLayout;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;

/**
 * 图片裁剪
 */
public class CorpActivity extends ImageBaseActivity implements View.OnClickListener {

	private ClipImageLayout clipLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corp);
		loadBitmap();
	}

	private void loadBitmap() {
		clipLayout = (ClipImageLayout) findViewById(R.id.image_corp_content);
		String path = getIntent().getStringExtra("path");
		// With no path extra nothing is loaded and the complete button gets no listener, so the
		// activity stays open but does nothing.
		if (path != null){
			clipLayout.prepare();
			Bitmap bitmap = ImageUtils.getBitmap(path);
			// If the decode fails, it shows a message and closes without setting a result, so the
			// caller does not get RESULT_OK.
			if (bitmap == null){
				NoticeUtils.showMessage(this, ResouceUtils.getStringById(R.string.get_bitmap_fail));
				finish();
			}else{
				clipLayout.setImageBitmap(bitmap);
				findViewById(R.id.image_corp_complete).setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.image_corp_complete:
				// The cropped bitmap is passed back through a static field instead of the Intent.
				// The caller reads MyApplication.croppedBitmap after getting RESULT_OK.
				MyApplication.croppedBitmap = clipLayout.clip();
				setResult(RESULT_OK);
				finish();
				break;
		}

	}
}
