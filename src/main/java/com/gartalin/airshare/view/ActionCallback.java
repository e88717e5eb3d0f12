package com.gartalin.airshare.view;

/**
 * Callback pair for a confirm or cancel choice.
 */
public interface ActionCallback {

	void onConfirm();

	void onCancel();

}
