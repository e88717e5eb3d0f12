package com.gartalin.airshare.view;

import com.gartalin.airshare.media.RotatableBitmap;

class ImageApplyRunnable implements Runnable {

	final ImageViewTouchBase view;
	final RotatableBitmap bitmap;
	final boolean reset;

	ImageApplyRunnable(ImageViewTouchBase view, RotatableBitmap bitmap,
			boolean reset) {
		this.view = view;
		this.bitmap = bitmap;
		this.reset = reset;
	}

	/**
	 * Defers setBitmapHolder until this runnable runs; reset passes through unchanged.
	 */
	@Override
	public void run() {
		view.setBitmapHolder(bitmap, reset);
	}

}
