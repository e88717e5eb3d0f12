/*
 * notifyAppIcon hands one instance to listeners.dispatchOn. accept casts its argument and forwards
 * the stored header and bitmap to onAppIcon.
 */
package com.gartalin.airshare2;

import android.graphics.Bitmap;

import com.gartalin.lib.Callback;

/**
 * Delivers an app icon to one listener. A param that is not an EventListener throws
 * ClassCastException.
 */
final class AppIconCallback implements Callback {
	final RequestHeader info;
	final Bitmap bitmap;

	AppIconCallback(RequestHeader info, Bitmap bitmap) {
		this.info = info;
		this.bitmap = bitmap;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener listener) {
		listener.onAppIcon(info, bitmap);
	}

}
