/*
 * Album-picking popup over ImageFoler items; when dirSelectedListener is set, it receives the
 * folder tapped in the list.
 */
package com.ft.lhb.app.image.view;

import com.ft.lhb.app.image.common.PopuWindowHelper;
import com.ft.lhb.app.image.dao.ImageFoler;

/**
 * 
 * 相册列表选择窗口 
 * 
 */
public class ChoseDirPopuwindow extends PopuWindowHelper<ImageFoler> {
	OnImageDirSelected dirSelectedListener;


	/**
	 * 
	 * 目录选择接口
	 * 
	 */
	public interface OnImageDirSelected {
		void onDirSelected(ImageFoler folder);
	}
	
}
