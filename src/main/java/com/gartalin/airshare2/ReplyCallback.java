/*
 * Holds one RequestHeader and passes it to onReply of the EventListener given to accept().
 * dispatchTo() skips the cast when the listener is already typed.
 */
package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

/**
 * Delivers a reply or event header to one listener. A param that is not an EventListener throws
 * ClassCastException.
 */
final class ReplyCallback implements Callback {
	final RequestHeader info;

	ReplyCallback(RequestHeader info) {
		this.info = info;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener listener) {
		listener.onReply(info);
	}

}
