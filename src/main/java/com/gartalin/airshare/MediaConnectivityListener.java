/*
 * Network callback for a BaseActivity. It mirrors connectivity into the activity's
 * mNetworkConnected field and AShareClient's enabled flag, acting only when the value changes. A
 * lost connection also stops the static music and video playback.
 */
package com.gartalin.airshare;

import android.util.Log;

import com.gartalin.airshare2.NetworkCallback;
import com.gartalin.airshare2.AShareClient;

class MediaConnectivityListener implements NetworkCallback {
	final BaseActivity mActivity;
	
	MediaConnectivityListener(BaseActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public void onConnectivityChanged(boolean connected) {
		// Acts only on real changes. Losing the network stops both music and video playback.
		if (mActivity.mNetworkConnected != connected) {
			mActivity.mNetworkConnected = connected;
			Log.d("BaseActivity", "onConnectivityChange changed to "+connected);
			AShareClient.setEnabled(connected);
			if (!connected) {
				//Stop all playback
				ASMusicView.stopPlayback();
				ASVideoView.stopPlayback();
			}
		}
	}
}
