/*
 * Relays top-bar callbacks to the ASAppView it was created with; closing has no effect.
 */
package com.gartalin.airshare;

import com.gartalin.airshare.view.ActionCallback;

class AppViewTopbarListener implements ActionCallback {
	final ASAppView appView;

	AppViewTopbarListener(ASAppView appview) {
		appView = appview;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onOpenSettings() {
		// Settings opens dialog 0 of the app view.
		appView.showDialog(0);
	}
}
