package com.gartalin.airshare.view;

import com.gartalin.airshare.media.RotatableBitmap;

class ImageApplyRunnable implements Runnable {

	final ImageViewTouchBase view;
	final RotatableBitmap bitmap;
	final boolean recycle;

	ImageApplyRunnable(ImageViewTouchBase view, RotatableBitmap bitmap,
			boolean recycle) {
		this.view = view;
		this.bitmap = bitmap;
		this.recycle = recycle;
	}

	/**
	 * Defers setBitmapHolder until this runnable runs; recycle passes through unchanged.
	 */
	@Override
	public void run() {
		view.setBitmapHolder(bitmap, recycle);
	}

}
