/*
 * A deferred layout step for ImageViewTouchBase. leftBitmap is read when run executes, not when
 * the task is created.
 */
package com.gartalin.airshare.view;

import com.gartalin.airshare.media.RotatableBitmap;

class LeftLayoutRunnable implements Runnable {
	final ImageViewTouchBase view;
	LeftLayoutRunnable(ImageViewTouchBase view) {
		this.view = view;
	}

	/**
	 * Computes the left bitmap's matrix into mLeftMatrix.
	 */
	@Override
	public void run() {
		view.computeMatrix(new RotatableBitmap(view.leftBitmap),
				view.mLeftMatrix);
	}
}
