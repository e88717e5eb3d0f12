/*
 * Holds one menu row's title and icon resource id; both can be changed later, so a list can show
 * the current state.
 */
package com.gartalin.aircontrol;

public class ActionItem {
	
	private int iconResource;
	private String mTitle;
	
	public ActionItem(String title, int icon) {
		this.iconResource = icon;
		this.mTitle = title;
	}
	
	public String getTitle() {
		return this.mTitle;
	}
	
	public int getIconResource() {
		return this.iconResource;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public void setResource(int icon) {
		this.iconResource = icon;
	}
}
