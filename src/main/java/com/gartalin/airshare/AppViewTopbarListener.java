package com.gartalin.airshare;

import com.gartalin.airshare.view.ActionCallback;

class AppViewTopbarListener implements ActionCallback {
	final ASAppView appView;

	AppViewTopbarListener(ASAppView appview) {
		appView = appview;
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onCancel() {
		// Cancel opens dialog 0 of the app view.
		appView.showDialog(0);
	}
}
