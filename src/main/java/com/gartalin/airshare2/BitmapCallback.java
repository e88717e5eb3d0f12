package com.gartalin.airshare2;

import android.graphics.Bitmap;

import com.gartalin.lib.Callback;

/**
 * Delivers a peer icon to one listener. A param that is not an EventListener throws
 * ClassCastException.
 */
final class BitmapCallback implements Callback {
	final RequestHeader info;
	final Bitmap bitmap;

	BitmapCallback(RequestHeader info, Bitmap bitmap) {
		this.info = info;
		this.bitmap = bitmap;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener param) {
		param.onPeerIcon(info, bitmap);
	}

}
