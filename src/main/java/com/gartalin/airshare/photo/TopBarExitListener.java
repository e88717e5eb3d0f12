/*
 * The top bar's exit action finishes the photo activity.
 */
package com.gartalin.airshare.photo;

import com.gartalin.airshare.PlayerControl;

final class TopBarExitListener extends PlayerControl {
	private final ASPhotoView photoView;

	TopBarExitListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public void exit() {
		photoView.finish();
	}
}
