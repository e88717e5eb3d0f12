package com.gartalin.airshare.photo;

import com.gartalin.airshare.view.ImageTouchListener;
import com.gartalin.airshare.view.ImageViewTouchBase;

/**
 * Swipe callbacks: onPreviousImage steps back and onNextImage steps forward. Both stop at the ends
 * of the list without wrapping.
 */
class PhotoSwipeListener implements ImageTouchListener {
	private final ASPhotoView photoView;

	PhotoSwipeListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public void onPreviousImage(ImageViewTouchBase view) {
		if (photoView.mSelectedIndex > 0) {
			photoView.mSelectedIndex--;
			photoView.showPhoto(photoView.mSelectedIndex);
		}
	}

	@Override
	public void onNextImage(ImageViewTouchBase view) {
		if ((photoView.mSelectedIndex + 1) < photoView.mItems
				.size()) {
			photoView.mSelectedIndex++;
			photoView.showPhoto(photoView.mSelectedIndex);
		}
	}

}
