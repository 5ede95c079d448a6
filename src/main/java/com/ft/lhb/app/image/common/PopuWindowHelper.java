/*
 * Base PopupWindow type holding a public list of items of type T.
 */
package com.ft.lhb.app.image.common;

import android.widget.PopupWindow;

import java.util.List;

/**
 * @description 配置PopuWindow窗口
 */
public abstract class PopuWindowHelper<T> extends PopupWindow{

	public List<T> dirs;
	
	
	
}
