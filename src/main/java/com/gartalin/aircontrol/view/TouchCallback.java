package com.gartalin.aircontrol.view;

import android.view.MotionEvent;

/**
 * Hears a key's press or release, with the index of the key.
 */
public interface TouchCallback {
	public abstract void dispatch(MotionEvent evt, int keyIndex);
}
