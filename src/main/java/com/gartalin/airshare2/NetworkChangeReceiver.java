/*
 * Turns connectivity, hotspot and Wi-Fi P2P broadcasts into one connected flag for
 * NetworkDetector.notifyConnectivity, and keeps NetworkDetector.p2pNetwork up to date for
 * isNetworkConnected.
 */
package com.gartalin.airshare2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;

final class NetworkChangeReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// Cleared so that isNetworkConnected counts only the active network until the next P2P
			// broadcast.
			NetworkDetector.p2pNetwork = null;
			NetworkDetector.notifyConnectivity(NetworkDetector
					.isNetworkConnected(context));
		} else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
			NetworkDetector.p2pNetwork = null;
			// A missing extra defaults to 11, so connected is reported only when the extra equals
			// 13.
			final int state = intent.getIntExtra("wifi_state", 11);
			NetworkDetector.notifyConnectivity(state == 13);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (action.endsWith("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")) {
				NetworkDetector.p2pNetwork = (NetworkInfo) intent
						.getParcelableExtra("networkInfo");
				NetworkDetector.notifyConnectivity(NetworkDetector
						.isNetworkConnected(context));
			}
		}
	}

}
