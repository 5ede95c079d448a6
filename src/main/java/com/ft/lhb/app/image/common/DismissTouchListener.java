/*
 * Closes the held popup when a touch lands outside it and consumes that event; other touches pass
 * through unhandled.
 */
package com.ft.lhb.app.image.common;

import android.view.MotionEvent;
import android.view.View;

// 点击窗口外部时关闭窗口
class DismissTouchListener implements View.OnTouchListener {

	PopuWindowHelper  popupWindow;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_OUTSIDE) {
			popupWindow.dismiss();
			return true;
		} 
		return false;
	}

	
	
	
}
