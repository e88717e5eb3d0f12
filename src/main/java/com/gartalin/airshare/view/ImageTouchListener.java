package com.gartalin.airshare.view;

/**
 * Notified after ShowLeftBitmapRunnable or ShowRightBitmapRunnable swaps the displayed bitmap.
 */
public interface ImageTouchListener {
	
	void onPreviousImage(ImageViewTouchBase sender);
	
	void onNextImage(ImageViewTouchBase sender);
}
