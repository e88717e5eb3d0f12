/*
 * Dismisses the device popup on any click, then passes the clicked adapter item as a ServiceInfo
 * to the callback, unless a placeholder is shown or the position is outside entries.
 */
package com.gartalin.airshare;

import android.view.View;
import android.widget.AdapterView;

import com.gartalin.airshare2.ServiceInfo;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final AppPopupMenu mPopup;
	PopupItemClickListener(AppPopupMenu popup) {
		mPopup = popup;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mPopup.mPopupWindow.dismiss();
		if (mPopup.showingPlaceholder || position < 0 || position >= mPopup.entries.size()) {
			return;
		}
		ServiceInfo device = (ServiceInfo) parent.getAdapter().getItem(position);
		if (mPopup.callback != null) {
			mPopup.callback.onDeviceSelected(device);
		}
	}
}
