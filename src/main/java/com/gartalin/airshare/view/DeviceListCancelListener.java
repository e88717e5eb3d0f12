/*
 * Keeps the dialog and the top bar but uses neither of them.
 */
package com.gartalin.airshare.view;

import android.content.DialogInterface;

/**
 * Cancel button handler for the device list dialog; it only dismisses it.
 */
class DeviceListCancelListener implements DialogInterface.OnClickListener {
	final DeviceListDialog dialog;
	final AirShareTopbar view;

	DeviceListCancelListener(DeviceListDialog dialog, AirShareTopbar view) {
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The parameter hides the dialog field, so this dismisses whichever DialogInterface
		// reported the click.
		dialog.dismiss();
	}

}
