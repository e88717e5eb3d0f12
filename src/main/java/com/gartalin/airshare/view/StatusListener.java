/*
 * Relays AShareClient events to its AirShareTopbar. Every status message goes to onUpdate, and
 * goes to checkVersion once for each pendingUpdate request; state changes update the icon and the
 * popups.
 */
package com.gartalin.airshare.view;

import android.view.View;

import com.gartalin.airshare2.EventListener;
import com.gartalin.airshare2.PlayerStatus;

class StatusListener extends EventListener {
	final AirShareTopbar owner;

	StatusListener(AirShareTopbar owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void onPlayerStatus(PlayerStatus msg) {
		owner.onUpdate(msg);
		if (owner.pendingUpdate) {
			owner.pendingUpdate = false;
			owner.checkVersion(msg);
		}
	}

	@Override
	public void onStateChanged(String udn, int state) {
		// State events that arrive before the layout is inflated are dropped, including the
		// onStatus hook.
		if (owner.statusIcon == null) {
			return;
		}
		owner.onStatus(udn, state);
		// 2 shows connected and closes the device list, 3 shows disconnected, 0 and 1 refresh the
		// device popup and offer the device list.
		switch (state) {
		case 2:
			owner.setStatus(true, View.GONE);
			owner.optionsPopup.update();
			AirShareTopbar.deviceDialog.dismiss();
			break;
		case 3:
			owner.setStatus(false, View.GONE);
			owner.optionsPopup.update();
			break;
		case 0:
		case 1:
			owner.devicePopup.refresh();
			AirShareTopbar.deviceDialog.show();
			break;
		}
	}
}
