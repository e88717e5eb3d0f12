package com.gartalin.aircontrol.view;

import android.view.MotionEvent;

/**
 * Single-method callback that takes a MotionEvent and an int flag.
 */
public interface TouchCallback {
	public abstract void dispatch(MotionEvent evt, int flag);
}
