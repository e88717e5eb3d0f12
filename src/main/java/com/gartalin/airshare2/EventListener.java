package com.gartalin.airshare2;

import android.graphics.Bitmap;

/**
 * Every method is a no-op; subclasses override only the events they need.
 */
public class EventListener {

	public void onPeerFound(RequestHeader peer) {
	}

	public void onPeerIcon(RequestHeader peer, Bitmap icon) {
	}

	/**
	 * Null means no name is known, and LookupTask then asks the next listener.
	 */
	public String getName(int id) {
		return null;
	}

	public void onStateChanged(String device, int state) {
	}

	public void onMessage(PlayerStatus pm) {
	}

	public void onPacket(int event, Packet packet, RequestHeader peer) {
	}

}
