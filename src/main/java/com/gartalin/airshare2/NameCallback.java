package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

/**
 * Sends a device name and state code to one listener. Code 0 means found and 1 means gone.
 */
final class NameCallback implements Callback {
	final String name;
	final int state;

	NameCallback(final String str, final int i) {
		name = str;
		state = i;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener listener) {
		listener.onStateChanged(name, state);
	}

}
