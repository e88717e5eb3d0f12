/*
 * Swipes to the previous image by shifting the three slots one step right, then calls
 * onPreviousImage if a listener is set.
 */
package com.gartalin.airshare.view;

class ShowLeftBitmapRunnable implements Runnable {

	final ImageViewTouchBase view;

	ShowLeftBitmapRunnable(ImageViewTouchBase view) {
		this.view = view;
	}

	/**
	 * Moves the shown bitmap to the right slot, shows the left one, and clears left.
	 */
	public void run() {
		view.resetScroll();
		// The shown bitmap has to be read before setBitmap replaces it, or it could not move into
		// the right slot.
		view.setRightBitmap(view.mBitmapDisplayed.getBitmap());
		view.setBitmap(view.leftBitmap, true);
		view.setLeftBitmap(null);

		if (view.listener != null) {
			view.listener.onPreviousImage(view);
		}
	}

}
