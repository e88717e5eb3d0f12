package com.gartalin.airshare;

import com.gartalin.lib.Listener;

/**
 * Listens to ASAppView.thumbnailCache: an app dropped from the cache leaves pathList too, and the
 * grid is redrawn.
 */
class ThumbnailCacheListener implements Listener {
	final ASAppView appView;

	ThumbnailCacheListener(ASAppView appView) {
		this.appView = appView;
	}

	@Override
	public void onEvicted(Object ref) {
		// ref is the dropped AppInfo, or null once it has been collected.
		if (ref instanceof AppInfo) {
			ASAppView.pathList.remove(((AppInfo) ref).getKey());
		}
		appView.adapter.notifyDataSetChanged();
	}
}
