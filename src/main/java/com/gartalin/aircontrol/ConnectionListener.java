/*
 * Carries connection reports from ControlClient's thread to the main thread as handler messages.
 * Message 1 carries the remote width in arg1 and the height in arg2; message 2 carries nothing.
 * handleMessage then updates the activity's touch pad and controls in arrival order.
 */
package com.gartalin.aircontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.gartalin.remote.ControlClient;

/**
 * ControlClient's callback for AirControlActivity. The client reports on its own thread, so each
 * report is handled on the UI thread: a connection that comes up enables the controls and gives the
 * touch pad the remote screen size; one that drops disables them with a toast.
 */
class ConnectionListener extends Handler implements ControlClient.Callback {
	final AirControlActivity activity;

	ConnectionListener(AirControlActivity activity) {
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread
		// creates the listener, and view calls need that thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void onConnected(int width, int height) {
		// The two sizes travel as the message's int arguments, so a 1920x1080 screen arrives as
		// arg1 1920 and arg2 1080 with no object attached.
		obtainMessage(1, width, height).sendToTarget();
	}

	@Override
	public void onDisconnected() {
		sendEmptyMessage(2);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.touchPadView.setRemoteSize(msg.arg1, msg.arg2);
			activity.setControlsVisible(true, false);
			break;
		case 2:
			activity.setControlsVisible(false, false);
			Toast.makeText(activity, R.string.toast_text_need_connect, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
