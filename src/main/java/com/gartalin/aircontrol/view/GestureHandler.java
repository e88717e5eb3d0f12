/*
 * Turns gesture callbacks into button messages for the remote, sent through the owning
 * TouchPadView, which passes it every touch event. A shown press sends a press and sets the view's
 * shared longPressActive flag, so the view's ACTION_UP handling sends the matching release. A
 * confirmed single tap sends press and release together unless a long press already did. Mode 2
 * suppresses both.
 */
package com.gartalin.aircontrol.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gartalin.remote.MessageBuilder;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	final TouchPadView touchPad;

	GestureHandler(TouchPadView touchPad) {
		this.touchPad = touchPad;
	}

    @Override
    public void onShowPress(MotionEvent ev){
    	Log.d(TouchPadView.TAG, "onShowPress");
    	// The press stays open until ACTION_UP sends the release.
    	if (touchPad.mMode != 2) {
            touchPad.longPressActive = true;
            touchPad.sendCommand(MessageBuilder.buildButtonEvent(1));
    		super.onShowPress(ev);
    	}
    }
	
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
    	Log.d(TouchPadView.TAG, "onSingleTapConfirmed");
    	if (touchPad.mMode != 2) {
	    	// ACTION_DOWN clears this flag, so it is set only when this same touch outlasted the
	    	// show-press delay.
	    	if (!touchPad.longPressActive) {
	            touchPad.sendCommand(MessageBuilder.buildButtonEvent(1));	    	
	    		touchPad.sendCommand(MessageBuilder.buildButtonEvent(0));	        
	    	}    	
	        return super.onSingleTapConfirmed(e);
    	} else {
    		return false;
    	}
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
    	Log.d(TouchPadView.TAG, "onDoubleTap");
        return super.onDoubleTap(e);
    }
}
