/*
 * Holds the path of an image file, read through getPath, and a selected flag.
 */
package com.ft.lhb.app.image.dao;

public class ImageItem {
	private boolean selected = false;
	private String path ;
	
	public String getPath() {
		return path;
	}

	
}
