package com.gartalin.airshare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.gartalin.airshare2.AShareClient;
import com.gartalin.airshare2.ServiceInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import receiver.ShareReceiver;

/**
 * Test support: keeps the app's discovery on 127.0.0.1 and starts the share receiver stand-in.
 */
public final class Loopback {
	private static ShareReceiver last;

	/**
	 * Wi-Fi DHCP info of the application context: ip 127.0.0.1, netmask 255.255.255.255.
	 * LoopbackApplication sets it before each test.
	 */
	public static void wifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = new DhcpInfo();
		// Android stores the address lowest byte first: 127.0.0.1 is 0x0100007f.
		info.ipAddress = 0x0100007f;
		info.netmask = 0xffffffff;
		shadowOf(wifi).setDhcpInfo(info);
	}

	/** Runs the main looper with short sleeps until cond holds; false after timeoutMs. */
	public static boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Work posted to the main thread runs only when its looper is idled, so each round
			// drains it first.
			shadowOf(Looper.getMainLooper()).idle();
			// Checked before the deadline, so a condition that holds on the last round still
			// counts.
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A fresh stand-in that discovery lists; the previous one and any session are ended first. */
	public static ShareReceiver receiver() {
		AShareClient.disconnect();
		if (last != null) {
			last.stop();
		}
		try {
			last = new ShareReceiver("Receiver").start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		AShareClient.init(RuntimeEnvironment.getApplication());
		String id = last.id();
		if (!waitUntil(() -> {
			for (ServiceInfo d : AShareClient.getDevices()) {
				if (d.serviceId.equals(id)) {
					return true;
				}
			}
			return false;
		}, 10000)) {
			throw new AssertionError("stand-in not discovered");
		}
		return last;
	}

	/** receiver(), then a session to it that has been answered. */
	public static ShareReceiver connected() {
		ShareReceiver r = receiver();
		AShareClient.connectDevice(r.id());
		if (!waitUntil(() -> {
			ServiceInfo d = AShareClient.getConnectedDevice();
			return d != null && d.serviceId.equals(r.id());
		}, 10000)) {
			throw new AssertionError("stand-in not connected");
		}
		return r;
	}
}
