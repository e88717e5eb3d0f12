/*
 * Swipes to the next image by shifting the three slots one step left, then calls onNextImage if a
 * listener is set.
 */
package com.gartalin.airshare.view;

class ShowRightBitmapRunnable implements Runnable {

	final ImageViewTouchBase view;

	ShowRightBitmapRunnable(ImageViewTouchBase view) {
		this.view = view;
	}

	/**
	 * Moves the shown bitmap to the left slot, shows the right one, and clears right.
	 */
	public void run() {
		view.resetScroll();
		// The shown bitmap has to be read before setBitmap replaces it, or it could not move into
		// the left slot.
		view.setLeftBitmap(view.mBitmapDisplayed.getBitmap());
		view.setBitmap(view.rightBitmap, true);
		view.setRightBitmap(null);

		if (view.listener != null) {
			view.listener.onNextImage(view);
		}
	}

}
