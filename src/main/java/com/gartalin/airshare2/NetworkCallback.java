/*
 * Receives the connected flag each time NetworkDetector notifies its registered callbacks.
 */
package com.gartalin.airshare2;

public interface NetworkCallback {
	void onConnectivityChanged(boolean connected);
}
