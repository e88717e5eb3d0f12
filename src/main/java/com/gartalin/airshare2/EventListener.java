/*
 * No-op base listener, so subclasses override only the events they need; getName returning null
 * lets LookupTask move on to the next listener.
 */
package com.gartalin.airshare2;

import android.graphics.Bitmap;

public class EventListener {

	public void onReply(RequestHeader peer) {
	}

	public void onAppIcon(RequestHeader peer, Bitmap icon) {
	}

	public String getName(int id) {
		return null;
	}

	public void onStateChanged(String device, int state) {
	}

	public void onPlayerStatus(PlayerStatus pm) {
	}

	public void onPacket(int event, Packet packet, RequestHeader peer) {
	}

}
