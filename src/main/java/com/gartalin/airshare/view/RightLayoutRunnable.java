/*
 * Mirrors LeftLayoutRunnable for the right slot. rightBitmap is read when run executes, not when
 * the task is created.
 */
package com.gartalin.airshare.view;

import com.gartalin.airshare.media.RotatableBitmap;

class RightLayoutRunnable implements Runnable {
	final ImageViewTouchBase view;

	RightLayoutRunnable(ImageViewTouchBase view) {
		this.view = view;
	}

	/**
	 * Computes the right bitmap's matrix into mRightMatrix.
	 */
	@Override
	public void run() {
		view.computeMatrix(new RotatableBitmap(view.rightBitmap),
				view.mRightMatrix);
	}
}
