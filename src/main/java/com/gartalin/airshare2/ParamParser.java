/*
 * Holds static state set by init, and getBroadcastAddress and getLocalAddress read it. Until init
 * finds DHCP info, address is 0 and getBroadcastAddress returns null. parse uses no stored state.
 */
package com.gartalin.airshare2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Parses "Key:Value" datagrams and keeps the phone's Wi-Fi address and netmask, from which the
 * broadcast address is derived. Both are ints in DhcpInfo's byte order (first octet lowest).
 */
public final class ParamParser {
	private static int address;
	private static int netmask;
	private static boolean cacheAvailable;

	/**
	 * Reads address and netmask from the Wi-Fi DHCP info (zeros while not connected). Without
	 * DHCP info the values already read are kept.
	 */
	public static void init(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager is handled the same way as missing DHCP info.
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		if (dhcp != null) {
			address = dhcp.ipAddress;
			netmask = dhcp.netmask;
		}
	}

	/**
	 * Empty lines are skipped. Returns null when a line has no ':' or no line is left.
	 */
	public static HashMap parse(String text) {
		if (text == null) {
			return null;
		}

		HashMap map = new HashMap();
		// split drops trailing empty strings, and interior empty lines are skipped below.
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() == 0) {
				continue;
			}
			int colon = lines[i].indexOf(':');
			// A colon at position 0 means an empty key, so the whole text is rejected.
			if (colon <= 0) {
				return null;
			}
			// Only the first colon splits the line, so "a::b" gives key "a" and value ":b". A
			// repeated key keeps its last value.
			map.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
		}

		return map.isEmpty() ? null : map;
	}

	/**
	 * Element 0 is (address & netmask) | ~netmask, e.g. 192.168.1.5/255.255.255.0 gives
	 * 192.168.1.255. Null while no address is known.
	 */
	public static Object[] getBroadcastAddress() {
		if (address == 0) {
			return null;
		}

		// ~netmask sets every host bit to 1.
		InetAddress broadcast = toInetAddress((address & netmask) | ~netmask);
		return broadcast == null ? null : new Object[] { broadcast };
	}

	/**
	 * The phone's address as InetAddress.toString gives it, e.g. "/192.168.1.5".
	 */
	public static String getLocalAddress() {
		// If the conversion fails, String.valueOf gives "null".
		return String.valueOf(toInetAddress(address));
	}

	public static void setCacheAvailable(boolean available) {
		cacheAvailable = available;
	}

	/**
	 * Logs when the condition the caller expects does not hold.
	 */
	public static void check(boolean condition) {
		if (!condition) {
			Log.d("ParamParser", "check failed");
		}
	}

	private static InetAddress toInetAddress(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Byte i takes bits 8i to 8i+7, so the lowest byte becomes the first octet, as
			// DhcpInfo stores it.
			bytes[i] = (byte) (value >> (i * 8));
		}

		try {
			// getByAddress throws only for an illegal array length, and four bytes are always
			// given.
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
