/*
 * Tapping a grid tile goes through showPhoto, which selects the photo, updates the view and syncs
 * the device.
 */
package com.gartalin.airshare.photo;

import com.gartalin.airshare.view.GridItemListener;
import com.gartalin.airshare.view.WmtGridView;

class GridItemClickListener implements GridItemListener {
	private final ASPhotoView photoView;

	GridItemClickListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public void onItemClick(WmtGridView v, int index, long id) {
		photoView.showPhoto(index);
	}
}
