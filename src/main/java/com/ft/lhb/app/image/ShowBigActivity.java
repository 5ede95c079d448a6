/*
 * Shows a set of images in a full-screen pager. They come as JSON in the "urls" extra: a
 * comma-separated "url" string and a starting "index". Each URL becomes a ShowImage that holds its
 * photo view and reports through one shared Handler when its image has loaded. The adapter only
 * adds and removes those views. The counter text and the spinner follow the selected page: the
 * spinner hides once that page's image is marked loaded.
 */
package com.ft.lhb.app.image;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.image.common.ImageBaseActivity;
import com.ft.lhb.app.image.dao.ShowImage;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示大图
 */
public class ShowBigActivity extends ImageBaseActivity {

	private MyViewPager viewPager;
	private TextView countText;  //显示当前第几张
	private ProgressBar loadingBar;
	private String[] urls;
	private List<ShowImage> images;
	private int currentIndex = 0; // 默认显示第一张

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbig);
		String json = getIntent().getStringExtra("urls");
		if (json != null){
			try {
				JSONObject jo = new JSONObject(json);
				// The split keeps the order, so page i shows urls[i]. The index is zero-based,
				// because the counter adds 1 to it.
				urls = jo.getString("url").split(",");
				currentIndex = jo.getInt("index");
			} catch (JSONException e) {
				NoticeUtils.showMessage(this, ResouceUtils.getStringById(R.string.get_pic_url_fail));
				finish();
				return;
			}

		} else {
			NoticeUtils.showMessage(this, ResouceUtils.getStringById(R.string.get_pic_url_fail));
			finish();
			return;
		}
		findViews();
		initPages();
	}

	@SuppressLint("HandlerLeak")
	private void initPages(){
		images = new ArrayList<>();
		// The Handler is created on the main thread in onCreate, so it runs there. msg.obj carries
		// the page index of the image that finished loading.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int index = (int) msg.obj;
				ShowImage target = images.get(index);
				target.setLoaded(true);
				// Only the page on screen controls the spinner. A load on another page just marks
				// that page loaded, for onPageSelected to check later.
				if (currentIndex == index){
					loadingBar.setVisibility(View.GONE);
				}
			}
		};
		for (int i = 0; i < urls.length; i++) {
			images.add(new ShowImage(urls[i], this, i, handler));
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setCurrentItem(currentIndex);
		// For example, an index of 2 with five urls shows 3/5.
		countText.setText(currentIndex + 1 + "/" + images.size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position; // 当前位置记录
				countText.setText(currentIndex + 1 + "/" + images.size()); // 设置当前第几张图
				ShowImage target = images.get(position);
				if (target.isLoaded()){
					loadingBar.setVisibility(View.GONE);
				}else{
					loadingBar.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void findViews(){
		viewPager = (MyViewPager) findViewById(R.id.image_show_viewpager);
		loadingBar = (ProgressBar) findViewById(R.id.image_show_loading);
		countText = (TextView) findViewById(R.id.image_show_all);
		// The spinner starts visible and stays until the load message for the current page
		// arrives.
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels the loader's task on every page's photo view when leaving, before the exit
		// animation is set.
		for (int i = 0; i < images.size(); i++) {
			ImageLoader.getInstance().cancelDisplayTask(images.get(i).getPhotoView());
		}
		overridePendingTransition(0, R.anim.image_show_out);
	}

	private class MyAdapter extends PagerAdapter{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position).getPhotoView());
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position).getPhotoView());
			return images.get(position).getPhotoView();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its photo view itself, so a reference comparison matches a
			// page to its view.
			return view == object;
		}
	}

}
