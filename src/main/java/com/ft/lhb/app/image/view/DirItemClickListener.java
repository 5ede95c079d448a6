/*
 * Passes a tapped row to the popup's dirSelectedListener, with the folder at the same index in
 * popup.dirs. With no listener set, the tap is ignored. popup must be set before any click
 * arrives.
 */
package com.ft.lhb.app.image.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * 目录选择的ListItem Click
 * 
 */
class DirItemClickListener implements AdapterView.OnItemClickListener{
	ChoseDirPopuwindow popup;
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (popup.dirSelectedListener != null)
			popup.dirSelectedListener.onDirSelected(popup.dirs.get(position));
	}
}
