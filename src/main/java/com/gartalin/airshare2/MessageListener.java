/*
 * Callback that receives parsed params together with the sender's address.
 */
package com.gartalin.airshare2;

import java.net.InetAddress;

interface MessageListener {
	void onReceived(Params params, InetAddress from);
}
