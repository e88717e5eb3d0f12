/*
 * Runs the client's read loop on its own thread and calls client.end() however the loop exits.
 */
package com.gartalin.airshare2;

import android.util.Log;

import java.io.IOException;

final class InputThread extends Thread {
	final ShareClient client;

	InputThread(final ShareClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		try {
			client.readLoop();
		} catch (final IOException e) {
			// An IOException that arrives after mStopped is set is not logged.
			if (!client.mStopped) {
				Log.w("AShareClientImpl", "Input IO error:", e);
			}
		} catch (final Exception e) {
			Log.w("AShareClientImpl", "Input error:", e);
		} finally {
			Log.d("AShareClientImpl", "InThread exited.");
			client.end();
		}
	}

}
