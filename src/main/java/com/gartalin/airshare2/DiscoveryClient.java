/*
 * Sends discovery messages for one service type and passes matching Event replies to a
 * MessageListener. startDiscovery starts the ServiceBase, optionally closes its socket and sets a
 * pending count of 5, and each tick outputs the Discover message.
 */
package com.gartalin.airshare2;

import java.net.InetAddress;

public class DiscoveryClient extends ServiceBase {

	private MessageListener listener;
	private String type;

	public DiscoveryClient(String type) {
		this.type = type;
	}

	public void setListener(MessageListener l) {
		listener = l;
	}

	public void startDiscovery(boolean closeSocket) {
		super.start();
		if (closeSocket) {
			super.closeSocket();
		}
		super.setPendingCount(5);
	}

	@Override
	protected void tick() {
		super.output("Action:Discover\nType:" + type);
	}

	@Override
	protected void onMessage(final Params params, final InetAddress addr) {
		// A message without Type gives null here, which fails the equals test and is dropped.
		final String type = params.getString("Type");
		if (!this.type.equals(type))
			return;
		final String action = params.getString("Action");
		if ("Event".equals(action)) {
			if (listener != null) {
				listener.onReceived(params, addr);
			}
		}
	}

}
