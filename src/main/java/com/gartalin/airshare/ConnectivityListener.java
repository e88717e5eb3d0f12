/*
 * Reacts to network changes reported through NetworkCallback, acting only when the new state
 * differs from MainActivity.wifiConnected.
 */
package com.gartalin.airshare;

import android.util.Log;

import com.gartalin.airshare2.NetworkCallback;
import com.gartalin.airshare2.AShareClient;

class ConnectivityListener implements NetworkCallback {

    final MainActivity activity;

    ConnectivityListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public void onConnectivityChanged(boolean networkConnected) {
        // Repeated reports of the same state are ignored.
        if (activity.wifiConnected != networkConnected) {
            activity.wifiConnected = networkConnected;
            Log.d("MainActivity", "onConnectivityChange changed to " + networkConnected);
            AShareClient.setEnabled(networkConnected);
            // On losing the network, both the music and video playlists are cleared and the main
            // top bar's play button is refreshed if the bar exists.
            if (!networkConnected) {
            	// This will also kill the listener.
            	ASMusicView.stopPlayback();
            	ASVideoView.stopPlayback();
                if (activity.topBar != null) {
                    activity.topBar.updatePlayButton();
                }
            }
        }
    }
}
