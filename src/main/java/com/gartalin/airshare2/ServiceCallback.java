package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

/**
 * Reports a found peer to one listener. A param that is not an EventListener throws
 * ClassCastException.
 */
final class ServiceCallback implements Callback {
	final RequestHeader info;

	ServiceCallback(RequestHeader info) {
		this.info = info;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener param) {
		param.onPeerFound(info);
	}

}
