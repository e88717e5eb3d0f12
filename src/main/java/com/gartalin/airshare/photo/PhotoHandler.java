/*
 * Handles the photo activity's handler messages on the main thread. Message 101 with arg1 1
 * carries a path in obj. That path is matched against the selected, previous and next items, and
 * only the matching image slot is reloaded. With arg1 0, it only refreshes the grid. Message 1000
 * is the slideshow tick.
 */
package com.gartalin.airshare.photo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartalin.airshare.MediaItem;
import com.gartalin.airshare.ThumbnailCache;

class PhotoHandler extends Handler {
	private final ASPhotoView photoView;

	PhotoHandler(ASPhotoView photoView) {
		this.photoView = photoView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			if (msg.arg1 == 1) {

				final String path = (String) msg.obj;
				// A null list counts as empty, so no slot can match.
				int size = (photoView.mItems != null) ? photoView.mItems.size()
						: 0;

				Log.i("ASPhotoView", "path : " + path);

				// Checks go in the order selected, left, right, and only the first match reloads.
				// For example, with mSelectedIndex 4 and the path of item 5, only the right bitmap
				// reloads.
				if ((photoView.mSelectedIndex >= 0) && (photoView.mSelectedIndex < size)
						&& ((MediaItem)photoView.mItems.get(photoView.mSelectedIndex)).getFullPath().equals(
								path)) {
					photoView.imageView.setBitmap(ThumbnailCache.loadIcon(photoView,
							(MediaItem)photoView.mItems.get(photoView.mSelectedIndex), photoView.mHandler),
							true);

				} else if ((photoView.mSelectedIndex > 0)
						&& ((photoView.mSelectedIndex - 1) < size)
						&& ((MediaItem)photoView.mItems
								.get(photoView.mSelectedIndex - 1)).getFullPath().equals(path)) {
					photoView.imageView.setLeftBitmap(ThumbnailCache.loadIcon(photoView,
						(MediaItem)	photoView.mItems.get(photoView.mSelectedIndex - 1), photoView.mHandler));

				} else if (((photoView.mSelectedIndex + 1) < size)
						&& ((photoView.mSelectedIndex + 1) >= 0)
						&& ((MediaItem)photoView.mItems
								.get(photoView.mSelectedIndex + 1)).getFullPath().equals(path)) {
					photoView.imageView.setRightBitmap(ThumbnailCache.loadIcon(photoView,
						(MediaItem)	photoView.mItems.get(photoView.mSelectedIndex + 1), photoView.mHandler));
				}
				// Redraws after every arg1 1 message, even when no slot matched.
				photoView.imageView.invalidate();
				} else if (msg.arg1 == 0) {
					photoView.gridView.refresh();
				}
			break;
		case 1000:
			// The slide change runs here on the handler thread, so it can touch views.
			photoView.showNextSlide();
			break;
		}

	}
}
