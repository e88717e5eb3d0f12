/*
 * Handles two messages for the player activity. 0x64 polls playing info every second while refresh
 * is enabled. 0x65 places a decoded thumbnail into the image view slot whose item matches the
 * path.
 */
package com.gartalin.airshare;

import android.os.Handler;
import android.os.Message;

import com.gartalin.airshare2.AShareClient;

final class PlaybackHandler extends Handler{
	final PlayerBaseActivity mActivity;
	PlaybackHandler(PlayerBaseActivity activity) {
		this.mActivity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0x64:
			if (AShareClient.getConnectedDevice() != null) {
				AShareClient.getPlayingInfo(mActivity.mMediaType);
			}
			if (mActivity.mRefreshEnabled) {
				// Removing pending 0x64 messages first keeps a single polling chain, even if the
				// message was also sent from elsewhere.
				mActivity.mHandler.removeMessages(0x64);
				mActivity.mHandler.sendEmptyMessageDelayed(0x64, 1000);
			}
			break;
		case 0x65:
			if(msg.arg1 != 1&&!(msg.arg1==0&&mActivity.getMediaType()==3))
				break; 
			String path = (String) msg.obj;
			int mSize = mActivity.mItems != null ? mActivity.mItems.size() : 0;
			// E.g. with selected index 4, the path of item 4 sets the main bitmap, item 3 the left
			// bitmap and item 5 the right bitmap; any other path only invalidates the view.
			if(mActivity.mSelectedIndex >= 0 && mActivity.mSelectedIndex < mSize &&
					((MediaItem) mActivity.mItems.get(mActivity.mSelectedIndex)).getFullPath().equals(path))
				mActivity.imageTouchView.setBitmap(mActivity.getThumbnail(mActivity.mSelectedIndex),true);
			else if(mActivity.mSelectedIndex > 0&&mActivity.mSelectedIndex-1 < mSize 
					&& ((MediaItem) mActivity.mItems.get(mActivity.mSelectedIndex-1)).getFullPath().equals(path))
				mActivity.imageTouchView.setLeftBitmap(mActivity.getThumbnail(mActivity.mSelectedIndex-1));				
			else if(mActivity.mSelectedIndex+1 < mSize &&mActivity.mSelectedIndex+1 >= 0
					&&((MediaItem) mActivity.mItems.get(mActivity.mSelectedIndex+1)).getFullPath().equals(path))
				mActivity.imageTouchView.setRightBitmap(mActivity.getThumbnail(mActivity.mSelectedIndex+1));
			mActivity.imageTouchView.invalidate();
			break;
		}
	}
}
