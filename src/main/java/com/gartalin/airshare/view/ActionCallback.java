package com.gartalin.airshare.view;

/**
 * Hears the top bar's close button and settings item.
 */
public interface ActionCallback {

	void onClose();

	void onOpenSettings();

}
