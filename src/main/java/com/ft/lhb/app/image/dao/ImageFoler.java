/*
 * Holds a folder's name, first image path, image count and selected flag, all read through
 * getters; selected starts as false.
 */
package com.ft.lhb.app.image.dao;

/**
 * 相册目录: 名称、图片数量、第一张图片的路径、是否选中
 */
public class ImageFoler {
	private String name;
	private String firstImagePath;
	private int count;
	private boolean selected = false;

	public String getName() {
		return name;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public boolean isSelected() {
		return selected;
	}
}
