/*
 * A player control whose exit ends the given app view by calling its finish method.
 */
package com.gartalin.airshare;

final class AppViewExitAction extends PlayerControl {
	final ASAppView appView;

	AppViewExitAction(ASAppView mainactivity) {
		appView = mainactivity;
	}

	@Override
	public void exit() {
		appView.finish();
	}

}
