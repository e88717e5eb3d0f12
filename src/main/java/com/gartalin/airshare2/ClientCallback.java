package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

/**
 * Delivers one PlayerStatus to a listener. A param that is not an EventListener throws
 * ClassCastException.
 */
final class ClientCallback implements Callback {
	final PlayerStatus payload;

	ClientCallback(final PlayerStatus _payload) {
		payload = _payload;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener param) {
		param.onMessage(payload);
	}

}
