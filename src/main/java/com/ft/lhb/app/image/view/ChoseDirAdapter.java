/*
 * Fills each album row with its name, first image path and image count with the 张 suffix, and
 * shows the selection marker only for a folder whose isSelected() is true.
 */
package com.ft.lhb.app.image.view;

import com.ft.lhb.R;
import com.ft.lhb.app.image.dao.ImageFoler;
import com.ft.lhb.often.adapter.CommonAdapter;
import com.ft.lhb.often.adapter.ViewHolder;

class ChoseDirAdapter extends CommonAdapter<ImageFoler> {

	protected ChoseDirAdapter() {
		super(null, null, 0);
	}

	@Override
	public void convert(ViewHolder holder, ImageFoler item) {
		holder.setText(R.id.image_dir_name, item.getName());
		holder.setImage(R.id.image_dir_item, item.getFirstImagePath());
		holder.setText(R.id.image_dir_num, item.getCount()+"张");
		holder.setImageVisible(R.id.image_dir_ischoose, item.isSelected());
	}
}
