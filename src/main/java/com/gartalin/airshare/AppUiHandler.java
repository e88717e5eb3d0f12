package com.gartalin.airshare;

import android.os.Handler;
import android.os.Message;

/**
 * ASAppView's handler: message 0 from AppListUpdater means the app list changed, so the grid is
 * redrawn.
 */
class AppUiHandler extends Handler {
	final ASAppView appView;

	AppUiHandler(ASAppView appView) {
		this.appView = appView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			appView.adapter.notifyDataSetChanged();
			break;
		}
	}
}
