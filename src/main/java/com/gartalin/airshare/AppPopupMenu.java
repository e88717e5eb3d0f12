/*
 * Builds one focusable PopupWindow around a ListView backed by entries. Each show refills entries
 * from AShareClient.getDevices before dropping the list down under the anchor.
 * PopupItemClickListener handles the tapped row, and the chosen device goes to callback.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartalin.airshare2.AShareClient;
import com.gartalin.airshare2.ServiceInfo;

import java.util.ArrayList;

/**
 * Device picker of a top bar: a drop-down list of the discovered devices; the picked one goes to
 * the callback.
 */
public class AppPopupMenu {
	Context mContext;
	DeviceListener callback;
	PopupWindow mPopupWindow;
	/**
	 * Shared by reference with the FileItemAdapter, so refresh changes the list in place and only
	 * has to notify the adapter.
	 */
	ArrayList entries = new ArrayList();
	/**
	 * True exactly when the single row is the placeholder rather than a discovered device, so a
	 * reader can tell the two apart.
	 */
	boolean showingPlaceholder = false;
	private FileItemAdapter adapter;

	public AppPopupMenu(Context context) {
		mContext = context;
		ListView listView = new ListView(context);
		adapter = new FileItemAdapter(this, context, entries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PopupItemClickListener(this));
		// The final true makes the window focusable, so it takes key events such as back.
		mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setCallback(DeviceListener listener) {
		callback = listener;
	}

	public DeviceListener getCallback() {
		return callback;
	}

	/**
	 * Refills the list from AShareClient; with no device it holds one row saying so.
	 */
	public void refresh() {
		entries.clear();
		ServiceInfo[] devices = AShareClient.getDevices();
		for (int i = 0; i < devices.length; i++) {
			entries.add(devices[i]);
		}
		// For example, an empty device array leaves entries holding one ServiceInfo whose only set
		// field is the localized noDevice name.
		showingPlaceholder = entries.isEmpty();
		if (showingPlaceholder) {
			ServiceInfo placeholder = new ServiceInfo();
			placeholder.name = mContext.getString(R.string.noDevice);
			entries.add(placeholder);
		}
		adapter.notifyDataSetChanged();
	}

	public void show(View anchor) {
		// Refilling on every show keeps the list current without listening for discovery changes.
		refresh();
		mPopupWindow.showAsDropDown(anchor);
	}
}
