/*
 * Passes AShareClient events on to the photo activity. getName resolves a path relative to the
 * selection. State changes either stop the slideshow or resend the current photo. Each packet
 * restarts the slideshow countdown.
 */
package com.gartalin.airshare.photo;

import com.gartalin.airshare2.EventListener;
import com.gartalin.airshare2.Packet;
import com.gartalin.airshare2.RequestHeader;
import com.gartalin.airshare.MediaItem;

class PhotoOperationListener extends EventListener {
	private final ASPhotoView photoView;

	PhotoOperationListener(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public String getName(int index) {
		// For example, with mSelectedIndex 3, an offset of -1 gives item 2. Anything out of range
		// gives null.
		final int i = photoView.mSelectedIndex + index;
		final int count = photoView.mItems.size();
		if (i < 0 || i >= count) {
			return null;
		}
		return ((MediaItem)(photoView.mItems.get(i))).getFullPath();
	}

	@Override
	public void onStateChanged(String device, int state) {
		switch (state) {
		case 1:
			// Setting the index to -1 makes it differ from mSelectedIndex, so a later onShow sends
			// the first slide at once.
			photoView.mPlayingIndex = -1;
			photoView.onHide();
			break;
		case 2:
			photoView.showPhoto(photoView.mSelectedIndex);
			break;
		case 3:
			photoView.mPlayingIndex = -1;
			photoView.onHide();
			break;
		}
	}

	@Override
	public void onPacket(int event, Packet packet, RequestHeader header) {
		// Each packet resets the 3000 ms wait, and the timer is only re-armed while the slideshow
		// runs.
		photoView.mHandler.removeMessages(1000);
		if (photoView.slideshowRunning)
			photoView.mHandler.sendEmptyMessageDelayed(1000, 3000);
	}
}
