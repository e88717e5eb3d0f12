/*
 * A plain value holder. Both fields are public and mutable, and the constructor stores its
 * arguments without checks.
 */
package com.gartalin.airshare2;

import android.graphics.drawable.Drawable;

/**
 * Label and icon of an archive, as PackageUtils.getAppInfo reads them.
 */
public class AppSnippet {
	public CharSequence label;
	public Drawable icon;

	public AppSnippet(CharSequence label, Drawable icon) {
		this.label = label;
		this.icon = icon;
	}
}
