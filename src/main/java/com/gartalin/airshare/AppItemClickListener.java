/*
 * Looks up the tapped cell's AppInfo through the grid's adapter. It then asks AShareClient to
 * launch that activity, in that package, on the receiver, passing the activity name first.
 */
package com.gartalin.airshare;

import android.view.View;
import android.widget.AdapterView;

import com.gartalin.airshare2.AShareClient;

/**
 * A tap on an app of the grid launches that app on the receiver.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {
	final ASAppView appView;

	AppItemClickListener(ASAppView appView) {
		this.appView = appView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppInfo info = (AppInfo) appView.adapter.getItem(position);
		AShareClient.playApp(info.activityName, info.packageName);
	}
}
