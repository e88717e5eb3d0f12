/*
 * Toggles the top bar and grid on a single tap, and treats a horizontal drift of more than 20 px
 * from the down point as a swipe to ignore. The grid comes back only when gridVisible is set. Both
 * callbacks return false.
 */
package com.gartalin.airshare.photo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ASPhotoView photoView;

	TapGestureListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	/**
	 * Set in onDown, so a tap that goes down at 100 and up at 125 moves 25 px and is ignored.
	 */
	float downX=0;
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		float move = Math.abs(e.getX()-downX);
		if(move>20){
			return false;
		}
		
		if (photoView.topBar.getVisibility() == View.VISIBLE) {
			photoView.topBar.setVisibility(View.GONE);
			photoView.gridView.setVisibility(View.GONE);

		}
		else {
			photoView.topBar.setVisibility(View.VISIBLE);
			if(photoView.gridVisible){
				photoView.gridView.setVisibility(View.VISIBLE);
				photoView.gridView.refresh();
			}
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		downX = e.getX();
		return false;
	}
	
	

}
