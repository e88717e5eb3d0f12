/*
 * Maps server events onto the media activity. Connection states set the media state or the button
 * state, and replies report whether a received file can be opened. Packets that match the current
 * send task report its result.
 */
package com.gartalin.airshare;

import com.gartalin.airshare2.EventListener;
import com.gartalin.airshare2.Packet;
import com.gartalin.airshare2.RequestHeader;

class ServerEventListener extends EventListener {
	final MediaBaseActivity mOwner;

	ServerEventListener(MediaBaseActivity activity) {
		mOwner = activity;
	}

	@Override
	public void onStateChanged(String state, int value) {
		// States 1 and 3 both set media state 3; state 2 enables the buttons; other values do
		// nothing.
		switch (value) {
		case 1:
		case 3:
			mOwner.setMediaState(3);
			break;
		case 2:
			mOwner.updateButtonState(true);
		}
	}

	@Override
	public void onReply(RequestHeader hdr) {
		super.onReply(hdr);
		String event = hdr.getString("Event");
		String type = hdr.getString("Type");
		if (event == null || type == null) {
			return;
		}
		// Every other non-null event reports the type with false.
		if (event.equals("FileRecvedCanOpen"))
			mOwner.onItemChanged(type, true);
		else
			mOwner.onItemChanged(type, false);

	}

	@Override
	public void onPacket(int kind, Packet packet, RequestHeader hdr) {
		super.onPacket(kind, packet, hdr);

		// Only a packet equal to the current task changes the send state. Kind 2 with REPLY 200 counts
		// as success; anything else counts as failure.
		if (mOwner.currentTask != null && kind == 2
				&& hdr.getInt("REPLY", -1) == 200
				&& mOwner.currentTask.equals(packet))
			mOwner.onFileSent(true);
		else if (mOwner.currentTask != null
				&& mOwner.currentTask.equals(packet))
			mOwner.onFileSent(false);
	}
}
