/*
 * Each command builds an ActionRequest or AppRequest and hands it to currentSession while sLock is
 * held, and commands sent with no session are dropped. ShareClient calls back through
 * onSessionStarted, onSessionClosed, resolveString and fetchString, and the notify methods pass
 * replies on to listeners. notifyStateChanged codes: 0 when a device is added, 1 when it is
 * removed, 2 when a session starts, 3 when a connected or dropped session closes. init has to run
 * before discovery results can arrive.
 */
package com.gartalin.airshare2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.gartalin.lib.DeferredList;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Static facade over one discovery client and at most one ShareClient session. sLock guards
 * devices, currentSession and connectedDevice. Listener events are posted to handler, which is
 * bound to the looper of the thread that first loads this class.
 */
public final class AShareClient {

	/**
	 * Set only in onSessionStarted and cleared on close and by setEnabled(false). It differs from
	 * currentSession while a connect is still pending.
	 */
	private static ServiceInfo connectedDevice = null;

	static ShareClient currentSession = null;

	/**
	 * The notify methods post through dispatchOn, and resolveString iterates it directly.
	 */
	static DeferredList listeners = new DeferredList();

	private static DiscoveryClient service = new DiscoveryClient(
			"com.gartalin.airshare");

	private static final ServiceEventHandler serviceCallback = new ServiceEventHandler();

	private static Handler handler = new Handler();
	
	/**
	 * onSessionStarted adds a device it has not seen before, and onSessionClosed removes it.
	 */
	static LinkedList devices = new LinkedList();

	static Object sLock = new Object();

	/**
	 * Always returns true. ParamParser is initialised before discovery is started.
	 */
	public static boolean init(Context context) {
		boolean result = true;
		ParamParser.init(context);
		service.setListener(serviceCallback);
		service.startDiscovery(false);
		return result;
	}

	public static void addListener(EventListener observer) {
		listeners.add(observer);
	}

	public static void removeListener(EventListener observer) {
		listeners.remove(observer);
	}

	public static void clearListeners() {
		listeners.clear();
	}

	static void notifyStateChanged(String name, int state) {
		listeners.dispatchOn(handler, new StateChangeCallback(name, state));
	}

	/**
	 * The flag goes straight to startDiscovery, so setEnabled(true) restarts discovery with true.
	 */
	public static void restartDiscovery(boolean closeSocket) {
		service.startDiscovery(closeSocket);
	}

	/**
	 * Enabling empties the device list and restarts discovery. Disabling ends the session first,
	 * then empties the list and forgets the connected device.
	 */
	public static void setEnabled(boolean enabled) {
		if (enabled) {
			synchronized (sLock) {
				devices.clear();
			}
			restartDiscovery(true);
		} else {
			disconnect();
			synchronized (sLock) {
				devices.clear();
			}
			connectedDevice = null;
		}
	}

	/**
	 * The socket is closed first, then the session ends, listeners are dropped and the device list
	 * is emptied.
	 */
	public static void shutdown() {
		service.closeSocket();
		disconnect();
		clearListeners();

		synchronized (sLock) {
			devices.clear();
		}
	}

	/**
	 * Returns a copy taken under sLock, so later list changes do not affect the array. An empty
	 * list gives a zero-length array, never null.
	 */
	public static ServiceInfo[] getDevices() {
		synchronized (sLock) {
			ServiceInfo[] dest = new ServiceInfo[devices.size()];
			for (int i = 0; i < dest.length; i++) {
				dest[i] = (ServiceInfo) devices.get(i);
			}

			return dest;
		}
	}

	/**
	 * Returns true without restarting when the current session already targets serviceId.
	 * Otherwise any old session is asked to exit before the search, so an unknown id returns false
	 * and leaves no session at all.
	 */
	public static boolean connectDevice(String serviceId) {
		boolean res = false;
		synchronized (sLock) {
			if (currentSession != null) {
				if (currentSession.config.serviceId.equals(serviceId)) {
					return true;
				}
				// Only one session exists at a time, so the old one is asked to exit before any
				// new one is made.
				currentSession.requestExit();
				currentSession = null;
			}

			for (Iterator it = devices.iterator(); it.hasNext();) {
				ServiceInfo info = (ServiceInfo) it.next();
				if (info.serviceId.equals(serviceId)) {
					// This exact instance is what onSessionStarted and onSessionClosed later
					// compare by identity.
					currentSession = new ShareClient(info);
					currentSession.start();
					res = true;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * get the remote session device, this function can be invoked to check 
	 * whether or not the connection exists
	 */
	public static ServiceInfo getSessionDevice() {
		synchronized (sLock) {
			return (currentSession != null) ? currentSession.config : null;
		}
	}

	/**
	 * Only requests exit. Because currentSession is cleared here, the later onSessionClosed for
	 * that session no longer matches currentSession and skips its bookkeeping.
	 */
	public static void disconnect() {
		synchronized (sLock) {
			if (currentSession != null) {
				currentSession.requestExit();
				currentSession = null;
			}
		}
	}

	/**
	 * get the current connected device, the difference between getConnectedDevice 
	 * vs getSessionDevice is that getSessionDevice returned a session device whenever 
	 * there exists an current session. connectedDevice is valid only when
	 * the remote device responded our connect request.
	 */
	public static ServiceInfo getConnectedDevice() {
		synchronized (sLock) {
			// connectedDevice is returned only while a session exists, so a pending or cleared
			// session gives null.
			return (currentSession != null) ? connectedDevice : null;
		}
	}

	/**
	 * This and the command methods below do nothing when there is no session. The packet is handed
	 * over while sLock is held.
	 */
	public static void sendStop(String type) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "Stop";
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void sendPause(String type, boolean playing) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "Pause";
				// Value true pauses, false resumes.
				packet.mValue = !playing + "";
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void sendVolume(String type, int volume) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "SetVolume";
				packet.mValue = String.valueOf(volume);
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void getVolume(String type) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "GetVolume";
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void getServState() {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.action = "ServState";
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void getPlayingInfo(String type) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "GetPlayingInfo";
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void seek(String type, int seconds) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "Seek";
				// Seconds are sent as a decimal string, for example "90".
				packet.mValue = String.valueOf(seconds);
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void setScaleMode(String mode) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = "Video";
				packet.action = "ScaleMode";
				packet.mValue = mode;
				currentSession.handleRequest(packet);
			}
		}
	}

	/**
	 * Returns null when there is no session. isFinal selects flag value 4, otherwise 0.
	 */
	public static Packet requestPhoto(String fileName, String extraData,
			boolean isFinal) {
		synchronized (sLock) {
			Packet req = null;
			if (currentSession != null) {
				int flags = isFinal ? 4 : 0;
				req = currentSession.startRequest(fileName, "Photo", extraData,
						flags);
			}

			return req;
		}
	}

	public static void updateMatrix(PhotoTransform transform) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = "Photo";
				packet.action = "UpdateMatrix";
				// The describe() lines are written verbatim as extra header lines.
				packet.extraData = transform.describe();
				currentSession.handleRequest(packet);
			}
		}
	}

	public static Packet getPhoto(String fileName, String type) {
		synchronized (sLock) {
			Packet req = null;
			if (currentSession != null) {
				// Always flag value 4, with no extra data.
				int flags = 4;
				req = currentSession.startRequest(fileName, type, null,
						flags);
			}
			return req;
		}
	}

	public static void openFile(String type) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = type;
				packet.action = "OpenFile";
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void openWebPage(String url, String desc) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = "DOCUMENT";
				packet.action = "OpenWebPage";
				// The URL is sent in fileName and the description in mValue.
				packet.fileName = url;
				packet.mValue = desc;
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void playVideo(String selectedTitle, int playIndex,
			String addiInfo) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = "Video";
				packet.fileName = selectedTitle;
				packet.action = "Play";
				// The int is sent as a decimal string in mValue.
				packet.mValue = String.valueOf(playIndex);
				packet.extraData = addiInfo;
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void playMusic(String selectedTitle, int playIndex,
			String addiInfo) {
		synchronized (sLock) {
			if (currentSession != null) {
				ActionRequest packet = new ActionRequest();
				packet.type = "Music";
				packet.fileName = selectedTitle;
				packet.action = "Play";
				packet.mValue = String.valueOf(playIndex);
				packet.extraData = addiInfo;
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void playApp(String selectedTitle, String pkgName) {
		synchronized (sLock) {
			if (currentSession != null) {
				AppRequest packet = new AppRequest("Play", selectedTitle,
						pkgName);
				currentSession.handleRequest(packet);
			}
		}
	}

	public static void getAppInfos() {
		synchronized (sLock) {
			if (currentSession != null) {
				AppRequest packet = new AppRequest("GetAppInfos", null, null);
				currentSession.handleRequest(packet);
			}
		}
	}

	// ////////////////////////////////////////////////////////////
	// Event dispatching
	// ////////////////////////////////////////////////////////////

	static void notifyReply(RequestHeader reply) {
		// Like the other notify methods, this returns at once, and each listener receives the
		// callback on handler's thread.
		listeners.dispatchOn(handler, new ReplyCallback(reply));
	}

	static void notifyAppIcon(RequestHeader reply, Bitmap bitmap) {
		listeners.dispatchOn(handler, new AppIconCallback(reply, bitmap));
	}

	static void notifyEvent(PlayerStatus status) {
		listeners.dispatchOn(handler, new PlayerStatusCallback(status));
	}

	static void notifyResult(int kind, Packet packet, RequestHeader reply) {
		listeners
				.dispatchOn(handler, new PacketCallback(kind, packet, reply));
	}

	/**
	 * Bookkeeping happens only for the current session. Unless failed, the device is removed from
	 * devices and announced with code 1. currentSession is cleared only when failed. isdrop sends
	 * code 3 even for a session that is no longer current. Notifications go out after sLock is
	 * released.
	 */
	static void onSessionClosed(ShareClient session, boolean isdrop,
			boolean failed) {
		String removeName = null;
		boolean notify = false;
		synchronized (sLock) {
			if (session == currentSession) {
				if (connectedDevice != null)
					notify = true;
				// A failed session skips this loop, so its device stays in the list and no code 1
				// is sent.
				for (Iterator it = devices.iterator(); !failed && it.hasNext();) {
					ServiceInfo info = (ServiceInfo) it.next();
					if (info.serviceId.equals(session.config.serviceId)) {
						removeName = info.name;
						it.remove();
						break;
					}
				}
				// Cleared on every close of the current session, even when currentSession is kept.
				connectedDevice = null;
				if (failed) {
					currentSession = null;
				}
			}
		}
		// notify was decided under sLock, but the message is sent after the lock is released.
		if (notify || isdrop) {
			notifyStateChanged(session.config.name, 3);
		}

		if (removeName != null) {
			notifyStateChanged(removeName, 1);
		}

	}

	/**
	 * Ignored for sessions that are no longer current. A device that was never discovered is added
	 * and announced with code 0. Code 2 is always sent afterwards.
	 */
	static void onSessionStarted(ShareClient session) {
		String addedDev = session.config.name;
		synchronized (sLock) {
			// A session replaced or cleared by connectDevice or disconnect never becomes
			// connectedDevice.
			if (session != currentSession)
				return;
			connectedDevice = session.config;
			for (Iterator it = devices.iterator(); it.hasNext();) {
				ServiceInfo info = (ServiceInfo) it.next();
				if (info.serviceId.equals(session.config.serviceId)) {
					addedDev = null;
					break;
				}
			}
			// Added under the same lock as the check, so the device is listed once.
			if (addedDev != null) {
				devices.add(session.config);
			}
		}

		if (addedDev != null) {
			notifyStateChanged(addedDev, 0);
		}

		// Sent even when the device was already known. A new device gets code 0 first.
		notifyStateChanged(session.config.name, 2);
	}

	/**
	 * Returns null for a stale session. Otherwise listeners are asked in order on the caller's
	 * thread, and the first non-null name wins.
	 */
	static String resolveString(ShareClient session, int id) {
		String val = null;
		synchronized (sLock) {
			if (session != currentSession)
				return val;
		}

		// Iteration holds the listeners monitor, and getName runs on the caller's thread, not on
		// handler.
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				EventListener listener = (EventListener) it.next();
				val = listener.getName(id);
				if (val != null)
					break;
			}
		}
		return val;
	}

	/**
	 * Blocks the caller until cond[0] is set or 2000 ms pass, and returns null on timeout. Called
	 * on handler's own thread, the posted task cannot run before the wait ends.
	 */
	static String fetchString(ShareClient session, int id) {
		synchronized (sLock) {
			if (session != currentSession)
				return null;
		}

		// One-element arrays let LookupTask hand back the flag and the result. cond is also the
		// monitor waited on.
		boolean[] cond = { false };
		String[] nameHolder = new String[1];
		LookupTask req = new LookupTask(id, nameHolder, cond);
		// The task is posted before waiting. Because cond[0] is checked under cond's monitor, a
		// task that finishes first causes no wait.
		handler.post(req);
		synchronized (cond) {
			if (!cond[0]) {
				try {
					// Waits once for up to 2000 ms. An interrupt is caught and handled like a
					// timeout.
					cond.wait(2000);
				} catch (InterruptedException e) {
				}
			}
			if (!cond[0]) {
				Log.w("AShareClient", "Warn: wait result timeout");
			}
		}

		return nameHolder[0];
	}

}
