package com.gartalin.airshare2;

import android.util.Log;

import java.net.InetAddress;
import java.util.Iterator;

final class ServiceEventHandler implements MessageListener {

	@Override
	public void onReceived(final Params params, final InetAddress addr) {
		final String name = params.getString("Name");
		if (name == null)
			return;
		final ServiceInfo si = new ServiceInfo();
		si.address = addr;
		si.port = params.getInt("Port", -1);
		si.serviceId = params.getString("Id");
		si.name = name;
		final String state = params.getString("State");
		// An already known id with the same name is left alone and not announced again. Devices
		// are told apart by their id, so one announced without an id is not added.
		if ("Online".equals(state) && si.serviceId != null) { // ADD(ONLINE)
			boolean found = false;
			String removed = null; // Removed because of new
			synchronized (AShareClient.sLock) {
				for (Iterator<ServiceInfo> it = AShareClient.devices.iterator(); it
						.hasNext();) {
					final ServiceInfo prev = it.next();
					if (prev.serviceId.equals(si.serviceId)) {
						// The same id under a new name is reported as gone (1) before the new name
						// is reported as found (0).
						if (!prev.name.equals(name)) { // id found but changed
														// name
							removed = prev.name;
							it.remove();
						} else {
							found = true;
						}
					}
				}
				if (!found) {
					AShareClient.devices.add(si);
				}
			}
			// Listeners are notified outside sLock, after the device list is updated.
			if (removed != null)
				// Let upper layer know disappear
				AShareClient.notifyStateChanged(removed, 1);
			if (!found) {
				Log.d("AShareClient", "service found:" + si.toString());
				AShareClient.notifyStateChanged(name, 0);
			}
		} else if ("Offline".equals(state)) { // REMOVE(OFFLINE)
			// Removes every entry with this id.
			synchronized (AShareClient.sLock) {
				for (Iterator<ServiceInfo> it = AShareClient.devices.iterator(); it
						.hasNext();) {
					final ServiceInfo prev = it.next();
					if (prev.serviceId.equals(si.serviceId)) {
						it.remove();
					}
				}
			}

			synchronized (AShareClient.sLock) {
				// A running session to a device with this name is stopped and cleared.
				if (AShareClient.currentSession != null
						&& AShareClient.currentSession.config.name.equals(name)) {
					AShareClient.currentSession.requestExit();
					AShareClient.currentSession = null;
				}
			}

			Log.d("AShareClient", "serviceRemoved:" + name);
			// Sent even if no entry was removed.
			AShareClient.notifyStateChanged(name, 1);
		}

	}

}
