/*
 * Plain holder for one receiver app's label, package, launch activity and icon. The package name
 * serves as its key.
 */
package com.gartalin.airshare;

import android.graphics.Bitmap;

/**
 * One app of the receiver, as its AppAdd/AppRemove/AppUpdate messages describe it.
 */
class AppInfo {
	String appName;
	String packageName;
	/**
	 * Passed together with packageName to AShareClient.playApp when the app is tapped.
	 */
	String activityName;
	Bitmap icon;

	AppInfo(String appName, String packageName, String activityName, Bitmap icon) {
		this.appName = appName;
		this.packageName = packageName;
		this.activityName = activityName;
		this.icon = icon;
	}

	/**
	 * The package name keys the app in ASAppView's cache and list; without one there is no key.
	 */
	String getKey() {
		return packageName;
	}
}
