/*
 * Orders image items newest first by file modification time; when either file is missing, the
 * first argument is placed after the second.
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
            return 1;  
        } else {  
            return f1.lastModified() >= f2.lastModified() ? -1 : 1;  
        }  
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		// Raw Comparator, so both arguments are cast to ImageItem and any other type throws
		// ClassCastException.
		return compareFiles((ImageItem) arg0, (ImageItem) arg1);
	}
	
}
