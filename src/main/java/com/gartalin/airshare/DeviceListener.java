/*
 * Declares two device availability queries and a callback that receives the chosen device.
 */
package com.gartalin.airshare;

import com.gartalin.airshare2.ServiceInfo;

public interface DeviceListener {
	boolean hasDevices();
	boolean isDeviceAvailable(ServiceInfo device);
	void onDeviceSelected(ServiceInfo device);
}
