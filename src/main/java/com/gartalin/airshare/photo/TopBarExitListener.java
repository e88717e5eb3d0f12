package com.gartalin.airshare.photo;

import com.gartalin.airshare.MediaControl;

/**
 * Top bar exit callback; it finishes the photo activity.
 */
final class TopBarExitListener extends MediaControl {
	private final ASPhotoView photoView;

	TopBarExitListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public void exit() {
		photoView.finish();
	}
}
