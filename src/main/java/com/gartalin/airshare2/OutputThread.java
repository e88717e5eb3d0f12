/*
 * Connects the client, starts an InputThread unless it has already stopped, then handles requests
 * one at a time until mStopped is set; client.end() runs however this exits.
 */
package com.gartalin.airshare2;

import android.util.Log;

import java.io.IOException;

final class OutputThread extends Thread {
	final ShareClient client;

	OutputThread(final ShareClient client) {
		this.client = client;

	}

	@Override
	public void run() {

		try {
			client.connectAndServe();
			if (!client.mStopped) {
				(new InputThread(client)).start();
			}
			while (!client.mStopped) {
				client.processNextRequest();
			}
		} catch (final IOException e) {
			// An IOException that arrives after mStopped is set is not logged.
			if (!client.mStopped) {
				Log.w("AShareClientImpl", "Run error:", e);
			}
		} catch (final Exception e) {
			Log.w("AShareClientImpl", "Run error:", e);
		} finally {
			Log.d("AShareClientImpl", "OutThread exited.");
			client.end();
		}
	}
}
