/*
 * Closes the options popup, then acts on the tapped item, which it tells apart by its icon
 * resource rather than by its position.
 */
package com.gartalin.airshare.view;

import android.view.View;
import android.widget.AdapterView;

import com.gartalin.aircontrol.ActionItem;
import com.gartalin.airshare.R;
import com.gartalin.airshare2.AShareClient;

class OptionsItemClickListener implements AdapterView.OnItemClickListener {

	final OptionsPopup popup;
	final AirShareTopbar owner;

	OptionsItemClickListener(OptionsPopup popup, AirShareTopbar owner) {
		this.popup = popup;
		this.owner = owner;
	}

	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		popup.mPopupWindow.dismiss();
		int icon = ((ActionItem) parent.getAdapter().getItem(pos)).getIconResource();
		if (icon == R.drawable.remote_icon) {
			popup.owner.openControlActivity();
		} else if (icon == R.drawable.settings_icon_black) {
			popup.owner.openSettings();
		} else if ((icon == R.drawable.ic_update_pending || icon == R.drawable.settings_icon)) {
			if (AShareClient.getConnectedDevice() != null) {
				// check for update.
				popup.owner.pendingUpdate = true;
			}
		}
	}

}
