/*
 * Applies user drags on the volume bar: any drag clears mute and restores the icon, then scales
 * the progress to 0 to 100 and sends it to the player.
 */
package com.gartalin.airshare.view;

import android.widget.SeekBar;

import com.gartalin.airshare.R;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final VolumePopup popup;

	VolumeSeekListener(VolumePopup popup) {
		this.popup = popup;
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromuser) {
		if (fromuser) {
			int max = seekBar.getMax();
			popup.muted = false;
			popup.muteButton.setImageResource(R.drawable.volume_on);

			if (popup.controller.player != null) {
				// Integer division rounds down; for example, progress 7 of max 15 gives 46.
				popup.volume = (progress * 100) / max;
				popup.controller.player.setVolume(popup.volume);
			}

		}

	}
}
