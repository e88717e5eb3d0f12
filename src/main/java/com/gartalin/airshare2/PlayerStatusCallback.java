/*
 * Holds one PlayerStatus and hands it to onPlayerStatus of the EventListener that accept()
 * receives. dispatchTo() does the same for a caller that already holds a typed listener.
 */
package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

/**
 * Delivers one PlayerStatus to a listener. A param that is not an EventListener throws
 * ClassCastException.
 */
final class PlayerStatusCallback implements Callback {
	final PlayerStatus payload;

	PlayerStatusCallback(final PlayerStatus payload) {
		this.payload = payload;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener listener) {
		listener.onPlayerStatus(payload);
	}

}
