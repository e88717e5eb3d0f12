package com.gartalin.airshare.view;

import android.view.View;
import android.widget.AdapterView;

import com.gartalin.airshare.DeviceListener;
import com.gartalin.airshare2.ServiceInfo;

/**
 * Reports the picked device to the popup's callback when one is set; the dialog closes either way.
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final AirShareTopbar view;
	final DeviceListDialog dialog;

	DeviceItemClickListener(DeviceListDialog dialog, AirShareTopbar view) {
		this.dialog = dialog;
		this.view = view;
	}

	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		DeviceListener callback = dialog.owner.devicePopup.getCallback();
		if (callback != null) {
			callback.onDeviceSelected((ServiceInfo) parent.getAdapter().getItem(pos));
		}

		dialog.dismiss();
	}
}
