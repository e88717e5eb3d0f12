/*
 * Keeps the app list shared through ASAppView's thumbnailCache map and pathList in step with
 * remote events. Connection state changes clear the list; on state 2 the list is refetched, or
 * MainActivity's pending fetch flag is set instead. Icon events add, remove or replace one AppInfo
 * by its key. After a change, notifyUpdate posts an empty message 0 to the handler, if one has
 * been set.
 */
package com.gartalin.airshare;

import android.graphics.Bitmap;
import android.os.Handler;

import com.gartalin.airshare2.EventListener;
import com.gartalin.airshare2.RequestHeader;
import com.gartalin.airshare2.AShareClient;

public class AppListUpdater extends EventListener {

	@Override
	public void onStateChanged(String serviceId, int state) {
		switch (state) {
		case 0:
		case 1:
		case 3:

			// The map and the key list are changed in pairs throughout this class, so pathList's
			// keys match the map's keys.
			ASAppView.thumbnailCache.clear();
			ASAppView.pathList.clear();
			notifyUpdate();
			break;
		case 2:
			// A refetch needs a connected device plus either a handler or MainActivity in the
			// foreground; otherwise a fetch is flagged.
			if (mHandler == null && !MainActivity.sInForeground
					|| AShareClient.getConnectedDevice() == null) {
				MainActivity.pendingAppListFetch = true;
			} else {
				ASAppView.thumbnailCache.clear();
				ASAppView.pathList.clear();
				AShareClient.getAppInfos();
			}
			notifyUpdate();
			break;
		}
	}

	private Handler mHandler = null;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private void notifyUpdate() {
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onAppIcon(RequestHeader hdr, Bitmap bitmap) {
		String s = hdr.getString("Send");
		if (null == s) {
			return;
		} else {
			if (s.equals("AppRemoveAll")) {
				ASAppView.thumbnailCache.clear();
				ASAppView.pathList.clear();
			}
			String packagename = hdr.getString("PackageName");
			String activityname = hdr.getString("ActivityName");
			String appname = hdr.getString("AppName");
			AppInfo info = new AppInfo(appname, packagename, activityname, bitmap);
			String key = info.getKey();
			if (key != null) {
				if (s.equals("AppAdd")) {					
					// A key that is already present is ignored, so pathList never gets a
					// duplicate.
					if (null == ASAppView.thumbnailCache.get(key)) {
						ASAppView.thumbnailCache.put(key, info);
						ASAppView.pathList.add(key);
					}
				} else if (s.equals("AppRemove")) {
					if (null != ASAppView.thumbnailCache.get(key)) {
						ASAppView.thumbnailCache.remove(key);
						ASAppView.pathList.remove(key);
					}
				} else if (s.equals("AppUpdate")) {
					// An update drops any old entry and appends the new one, so that key moves to
					// the end of pathList.
					if (null != ASAppView.thumbnailCache.get(key)) {
						ASAppView.thumbnailCache.remove(key);
						ASAppView.pathList.remove(key);
					}
					ASAppView.thumbnailCache.put(key, info);
					ASAppView.pathList.add(key);
				}
				notifyUpdate();
			}
		}
	}
}
