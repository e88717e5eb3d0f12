/*
 * Volume popup for the media controller, with a seek bar and a mute button that share the volume
 * and muted fields with VolumeSeekListener and MuteClickListener. showAbove asks AShareClient for
 * the current volume when the player is connected, then places the popup just above the anchor.
 * setVolumeLevel applies a reported level, where a negative value means muted.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.gartalin.airshare.R;
import com.gartalin.airshare2.AShareClient;

class VolumePopup extends PopupWindow {

	final MediaController controller;

	private SeekBar volumeSeekBar;
	ImageView muteButton;

	private View contentView;
	/**
	 * The last level that was not muted; MuteClickListener restores it when unmuting.
	 */
	int volume = 0;
	boolean muted = false;

	public VolumePopup(MediaController controller, Context context) {
		super(context);

		this.controller = controller;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.controller_volume, null);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setOutsideTouchable(true);
		// Focusable and outside-touchable, so a tap outside the popup closes it.
		setFocusable(true);

		// Obtain controls
		volumeSeekBar = (SeekBar) contentView.findViewById(R.id.volSeekBar);
		volumeSeekBar.setOnSeekBarChangeListener(seekListener);

		muteButton = (ImageView) contentView.findViewById(R.id.switchMute);
		muteButton.setOnClickListener(new MuteClickListener(this, controller));
	}

	public void showAbove(View anchor) {
		// Requests the volume of the video or music stream depending on orientation; nothing here
		// waits for the result.
		if (controller.player.isConnected()) {
			if (controller.landscape) {
				AShareClient.getVolume("Video");
			} else {
				AShareClient.getVolume("Music");
			}
		}
		
		float scale = controller.getContext().getResources().getDisplayMetrics().density;
		// The height is 0 before the first layout, so a 55 dp estimate is used instead; for
		// example, density 2 gives 110 px.
		int height = contentView.getHeight();

		if (height <= 0) {
			height = (int) (55 * scale);
		}
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);
		// Places the popup at the screen's left edge, with its bottom 10 px above the anchor's
		// top.
		showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0,
				location[1] - height - 10);
	}

	public void setVolumeLevel(int value) {
		setControlsEnabled(true);

		// A negative value marks mute and leaves the seek bar and the stored volume unchanged, so
		// unmuting restores the previous level.
		if (value < 0) {
			muted = true;
			muteButton.setImageResource(R.drawable.volume_off);
		} else {
			muted = false;
			muteButton.setImageResource(R.drawable.volume_on);
			volumeSeekBar.setProgress(value);
			volume = value;
		}
	}

	private void setControlsEnabled(boolean enabled) {
		if (enabled) {
			volumeSeekBar.setEnabled(true);
			muteButton.setEnabled(true);
		} else {
			volumeSeekBar.setEnabled(false);
			muteButton.setEnabled(false);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new VolumeSeekListener(
			this);

}
