/*
 * Checks Params.parse on datagram texts. It also checks the broadcast and local addresses that
 * ParamParser derives from the DHCP info set on Robolectric's WifiManager shadow. init must run
 * after setDhcpInfo to see it, and runs again after Loopback.wifi() so later tests in the JVM get
 * the loopback values back.
 */
package com.gartalin.airshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.gartalin.airshare.Loopback;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamParserTest {
	/** ServiceBase drops ("Recv unknown message") a datagram that Params.parse gives null for. */
	@Test
	public void datagramOfKeyValueLinesOnly() {
		assertNull(Params.parse("hello receiver"));
		assertNull(Params.parse("\n"));
		// The value of Name:TV:1 is cut at the first colon only, so it keeps its own colon.
		Params p = Params.parse("Type:com.gartalin.airshare\nAction:Event\nName:TV:1\n");
		assertEquals("Event", p.getString("Action"));
		assertEquals("TV:1", p.getString("Name"));
	}

	/** Broadcast is (ip & mask) | ~mask (loopback values only: no datagram may leave). */
	@Test
	public void broadcastFromAddressAndNetmask() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 127 | 1 << 8 | 2 << 16 | 3 << 24; // 127.1.2.3, DhcpInfo order
		dhcp.netmask = 0xffff; // 255.255.0.0
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ParamParser.init(context);
		try {
			assertEquals(InetAddress.getByName("127.1.255.255"), ParamParser.getBroadcastAddress()[0]);
			assertEquals("/127.1.2.3", ParamParser.getLocalAddress());
		} finally {
			// Later discovery in this JVM goes to 127.0.0.1 again.
			Loopback.wifi();
			ParamParser.init(context);
		}
	}
}
