/*
 * Carries one packet event and delivers it to an EventListener through onPacket; accept casts its
 * argument, so any other type throws ClassCastException.
 */
package com.gartalin.airshare2;

import com.gartalin.lib.Callback;

final class PacketCallback implements Callback {
	final int packetType;
	final Packet packet;
	final RequestHeader info;

	PacketCallback(final int type, final Packet packet, final RequestHeader peer) {
		packetType = type;
		this.packet = packet;
		info = peer;
	}

	@Override
	public void accept(Object param) {
		dispatchTo((EventListener) param);
	}

	public void dispatchTo(EventListener listener) {
		listener.onPacket(packetType, packet, info);
	}

}
