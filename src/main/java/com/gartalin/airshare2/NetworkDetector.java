/*
 * Tracks network connectivity for a static list of NetworkCallback objects. The first registration
 * installs a NetworkChangeReceiver on the application context; that receiver updates p2pNetwork
 * and calls notifyConnectivity, which hands the flag to each callback. Removing the last callback,
 * or calling stopMonitoring, unregisters the receiver.
 */
package com.gartalin.airshare2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class NetworkDetector {
	private static BroadcastReceiver receiver = null;

	/**
	 * Raw list with no locking; a callback that registers or unregisters during notifyConnectivity
	 * makes the iterator throw ConcurrentModificationException.
	 */
	protected static ArrayList mCallbacks = new ArrayList();

	static NetworkInfo p2pNetwork;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean connected = false;
		if (networkInfo != null)
			connected = networkInfo.isConnected();
		// Connected if either the active network or, on API 14 and up, the last reported P2P
		// network is connected.
		if (p2pNetwork == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return connected;
		else
			return connected | p2pNetwork.isConnected();
	}

	public static void registerCallback(Context context, NetworkCallback cb) {
		if (mCallbacks.contains(cb)) {
			Log.w("NetworkDetector", "Duplicated registerCallback:" + cb);
		} else {
			mCallbacks.add(cb);
			// Only the step from zero callbacks to one starts monitoring, so the receiver is
			// registered once.
			if (mCallbacks.size() == 1)
				startMonitoring(context);
		}
	}

	public static void unregisterCallback(Context context, NetworkCallback cb) {
		if (!mCallbacks.contains(cb)) {
			Log.w("NetworkDetector", "unregisterCallback but not exist:" + cb);
		} else {
			mCallbacks.remove(cb);
			if (mCallbacks.isEmpty())
				stopMonitoring(context);
		}
	}

	public static void stopMonitoring(Context context) {
		// Clears every callback as well, so a later registerCallback starts monitoring again from
		// scratch.
		mCallbacks.clear();
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}

	}

	private static void startMonitoring(Context context) {
		if (receiver == null) {
			receiver = new NetworkChangeReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				intentFilter
						.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
			context.getApplicationContext().registerReceiver(receiver,
					intentFilter);
		}
	}

	static void notifyConnectivity(boolean connected) {
		for (Iterator<NetworkCallback> iterator = mCallbacks.iterator(); iterator.hasNext();)
			iterator.next().onConnectivityChanged(connected);
	}

}
