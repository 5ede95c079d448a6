/*
 * ViewPager that claims every hover event while setIsloading(true) is in effect. Otherwise it
 * defers to the parent class, and if that call throws, it treats the event as not intercepted.
 */
package com.ft.lhb.app.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ft.lhb.view.MyViewPager;

public class PreviewViewPager extends MyViewPager {
	private boolean loading = false;

	public PreviewViewPager(Context context) {
		super(context);
	}

	public PreviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		if (loading){
			return true;
		}else{
			try {
				return super.onInterceptHoverEvent(event);
			} catch (Exception e) {
			}
		}
		// Reached only when the parent call throws; false leaves the event to the child views.
		return false;
	}

	/**
	 * @param isloading the loading to set
	 */
	public void setIsloading(boolean isloading) {
		this.loading = isloading;
	}
}
