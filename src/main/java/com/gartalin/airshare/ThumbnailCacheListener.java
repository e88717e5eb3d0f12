/*
 * Ties one ASAppView to cache evictions. pathList is static, so a removal affects every view that
 * shares it, but only this view's adapter is refreshed.
 */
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
		// ref is the key of the collected AppInfo.
		ASAppView.pathList.remove(ref);
		appView.adapter.notifyDataSetChanged();
	}
}
