/*
 * Bridges player controls to a remote device through static AShareClient calls, reading and
 * updating selection and playback state kept on PlayerBaseActivity. next and previous change
 * mSelectedIndex and call playIndex: music wraps around, while other media stop at either end of
 * the list with a toast. The repeat mode is kept in a static field shared by all player
 * activities.
 */
package com.gartalin.airshare;

import android.util.Log;
import android.widget.Toast;

import com.gartalin.airshare2.AShareClient;

/**
 * Forwards playback commands to the connected AShareClient device for the given activity. Commands
 * that need a device are only logged when none is connected.
 */
final class PlaybackControl extends PlayerControl {
    final PlayerBaseActivity activity;
    
    PlaybackControl(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setVolume(int volume) {
        if(AShareClient.getConnectedDevice() != null) {
            AShareClient.sendVolume(activity.mMediaType, volume);
        }else{
            Log.i("MediaBaseActivity", "Server is null , select a server!!");
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        if(AShareClient.getConnectedDevice() != null) {
            // With no current path nothing has started yet, so the play toggle starts the selected
            // item instead of sending a pause, and the playing argument is ignored.
            if(activity.currentPath == null) {
                activity.playIndex(activity.mSelectedIndex);
            } else {
                AShareClient.sendPause(activity.mMediaType,playing);
                // The local flag follows the state that was sent, and isPlaying combines it with
                // the connection check.
                activity.mPlaybackStarted = playing;
            }       
        }else{
            Log.i("MediaBaseActivity", "Server is null , select a server!!");
        }        
    }

    @Override
    public void seek(int position) {
        Log.d("MediaBaseActivity", "seek happen position = " + position);        
        if(AShareClient.getConnectedDevice() != null) {        
            AShareClient.seek(activity.mMediaType,position);
        }else{
            Log.i("MediaBaseActivity", "Server is null , select a server!!");
        }
    }

    @Override
    public void next() {
        if("Music".equals(activity.mMediaType)) {
            // Music wraps forward: with 5 items, index 4 goes to 0.
            activity.mSelectedIndex = activity.mSelectedIndex < activity.mItems.size() - 1 ? activity.mSelectedIndex + 1 : 0;
            activity.playIndex(activity.mSelectedIndex);
        } else {
            // Other media stop at the last item, and a negative index also shows the toast instead
            // of playing.
            if(activity.mSelectedIndex >= 0 && activity.mSelectedIndex < activity.mItems.size() - 1) {                                                                        
                int i = activity.mSelectedIndex + 1;
                activity.mSelectedIndex = i;
                activity.playIndex(i);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.error_last_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void previous() {
        if("Music".equals(activity.mMediaType)){
            // Music wraps backward: with 5 items, index 0 goes to 4.
            activity.mSelectedIndex = activity.mSelectedIndex > 0 ? activity.mSelectedIndex - 1 : activity.mItems.size() - 1;
            activity.playIndex(activity.mSelectedIndex);
        }else{
            if(activity.mSelectedIndex > 0) {
                int i = activity.mSelectedIndex - 1;
                activity.mSelectedIndex = i;
                activity.playIndex(i);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.error_first_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return activity.mPlaybackStarted && isConnected();
    }

    @Override
    public boolean isConnected() {
        return AShareClient.getConnectedDevice() != null;
    }

    @Override
    public void setRepeatMode(int mode) {
        PlayerBaseActivity.sRepeatMode = mode;
    }

    @Override
    public void setScaleMode(int scaleMode) {
        if(AShareClient.getConnectedDevice() != null) {        
            // Only 0 selects BestFit; any other value selects FullScreen.
            if(scaleMode == 0) {
                AShareClient.setScaleMode("BestFit");
            } else {
                AShareClient.setScaleMode("FullScreen");
            }
        }else{
            Log.i("MediaBaseActivity", "Server is null , select a server!!");
        }
    }

    @Override
    public void exit() {
        activity.finish();
    }
}
