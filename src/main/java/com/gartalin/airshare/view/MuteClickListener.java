/*
 * Toggles mute on the controller's player. Muting sends -1 as the volume, and unmuting restores
 * the last level stored in the popup; the button icon swaps each time.
 */
package com.gartalin.airshare.view;

import android.view.View;

import com.gartalin.airshare.R;

class MuteClickListener implements View.OnClickListener {
	final VolumePopup popup;
	final MediaController controller;

	MuteClickListener(VolumePopup popup, MediaController controller) {
		this.popup = popup;
		this.controller = controller;
	}

	public void onClick(View v) {
		// With no player, a tap changes nothing, not even the icon or the muted flag.
		if (popup.controller.player != null) {
			if (popup.muted) {
				popup.muted = false;
				popup.controller.player.setVolume(popup.volume);
				popup.muteButton.setImageResource(R.drawable.volume_on);
			} else {
				popup.muted = true;
				popup.controller.player.setVolume(-1);
				popup.muteButton.setImageResource(R.drawable.volume_off);
			}
		}
	}

}
