package com.gartalin.airshare.view;

/**
 * Notified after FitBitmapRunnable or ResetBitmapRunnable swaps the displayed bitmap.
 */
public interface ImageTouchListener {
	
	void onImageChanged(ImageViewTouchBase sender);
	
	void onImageReset(ImageViewTouchBase sender);
}
