/*
 * Orders image items newest first by file modification time; missing files go after existing
 * ones, and files with the same time compare equal.
 */
package com.ft.lhb.app.image.common;

import com.ft.lhb.app.image.dao.ImageItem;

import java.io.File;
import java.util.Comparator;

/**
 * @description 图片排序
 */
public class FileComparator implements Comparator {
	
	public int compareFiles(ImageItem file1, ImageItem file2) {
		File f1 = new File(file1.getPath());
		File f2 = new File(file2.getPath()); 
		if (!f1.exists() || !f2.exists() ) {  
            return Boolean.compare(!f1.exists(), !f2.exists());  
        } else {  
            return Long.compare(f2.lastModified(), f1.lastModified());  
        }  
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Raw Comparator, so both arguments are cast to ImageItem and any other type throws
		// ClassCastException.
		return compareFiles((ImageItem) lhs, (ImageItem) rhs);
	}
	
}
