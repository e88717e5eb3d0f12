/*
 * Thread whose only job is to run the given ServiceBase's receiveLoop.
 */
package com.gartalin.airshare2;

class ServiceThread extends Thread {
	final ServiceBase connection;

	ServiceThread(final ServiceBase b) {
		connection = b;
	}

	@Override
	public void run() {
		connection.receiveLoop();
	}
}
