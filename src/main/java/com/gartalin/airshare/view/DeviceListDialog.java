/*
 * Wraps an AlertDialog that holds a ListView of devices, backed by a list shared with a
 * DeviceAdapter. show refreshes that list from AShareClient and opens the dialog only if at least
 * one device came back. When the owner's callback reports a connected device, show dismisses the
 * dialog instead. Item taps go to DeviceItemClickListener and the cancel button goes to
 * DeviceListCancelListener.
 */
package com.gartalin.airshare.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.gartalin.airshare.DeviceListener;
import com.gartalin.airshare.R;
import com.gartalin.airshare2.ServiceInfo;
import com.gartalin.airshare2.AShareClient;

import java.util.ArrayList;

/**
 * Device picker. Its list holds the result of the last non-empty AShareClient.getDevices() fetch.
 */
class DeviceListDialog {

	final AirShareTopbar owner;
	
	private AlertDialog dialog;
	private DeviceAdapter adapter;
	/**
	 * The adapter reads this same list object, so update changes it in place and then notifies the
	 * adapter.
	 */
	private ArrayList devices;
	LayoutInflater mInflater;

	public DeviceListDialog(AirShareTopbar owner, Context context) {
		this.owner = owner;
		
		devices = new ArrayList();

		mInflater = LayoutInflater.from(context);

		ListView deviceListView = (ListView) mInflater.inflate(
				R.layout.ui_share_list_layout, null);
		adapter = new DeviceAdapter(this, context, devices);
		deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(new DeviceItemClickListener(this,
				owner));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getResources().getString(R.string.device_list))
				.setNegativeButton(
						context.getResources().getString(
								android.R.string.cancel),
						new DeviceListCancelListener(this, owner))
				.setView(deviceListView);

		dialog = builder.create();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * A null or empty result keeps the previous entries and returns false, so show does not open
	 * the dialog.
	 */
	private boolean update() {
		boolean result = false;
		ServiceInfo[] list = AShareClient.getDevices();
		if (list != null && list.length > 0) {
			devices.clear();

			for (int i = 0; i < list.length; i++) {
				devices.add(list[i]);
			}
			adapter.notifyDataSetChanged();

			result = true;
		}

		return result;
	}

	public void show() {
		DeviceListener callback = owner.devicePopup.getCallback();
		if (callback != null && callback.hasDevices()) {
			dismiss();
		} else {
			if (update()) {
				if (!isShowing()) {
					dialog.show();
				}
			}
		}
	}
}
