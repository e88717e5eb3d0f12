/*
 * Copies image touches into the activity's gesture detector and returns false, so the image view
 * still handles the event itself.
 */
package com.gartalin.airshare.photo;

import android.view.MotionEvent;
import android.view.View;

class PhotoTouchListener implements View.OnTouchListener {
	private final ASPhotoView photoView;

	PhotoTouchListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		photoView.gestureDetector.onTouchEvent(event);
		return false;
	}

}
