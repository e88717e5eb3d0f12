/*
 * Runs one connection of a ControlClient from open() through readLoop(). Any IOException just ends
 * it, and end() in the finally block runs however the thread stops.
 */
package com.gartalin.remote;

import android.util.Log;

import java.io.IOException;

/**
 * Opens one ControlClient's connection and reads the receiver's answers until it closes.
 */
final class ControlThread extends Thread {
	final ControlClient client;

	ControlThread(ControlClient client) {
		super("ControlClient");
		this.client = client;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			client.open();
			client.readLoop();
		} catch (IOException e) {
			Log.d(ControlClient.TAG, "connection to " + client.host + " ended: " + e);
		} finally {
			client.end();
		}
	}
}
