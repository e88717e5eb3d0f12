/*
 * Mutable record of one discovered service; ServiceEventHandler fills it in and logs it with
 * toString.
 */
package com.gartalin.airshare2;

import java.net.InetAddress;

public final class ServiceInfo {
	public InetAddress address;
	public int port;
	public String name;
	public String serviceId;

	public String toString() {
		return "Name:" + name + "Addr:" + address + ",Port:" + port + ",Id="
				+ serviceId;
	}
}
