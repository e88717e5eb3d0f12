/*
 * Holds a device name and state code fixed at construction, and passes both unchanged to
 * onStateChanged of the EventListener given to accept() or dispatchTo().
 */
package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

/**
 * Sends a device name and state code to one listener. Code 0 means found, 1 gone, 2 connected
 * and 3 closed.
 */
final class StateChangeCallback implements Callback {
	final String name;
	final int state;

	StateChangeCallback(final String name, final int state) {
		this.name = name;
		this.state = state;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener listener) {
		listener.onStateChanged(name, state);
	}

}
