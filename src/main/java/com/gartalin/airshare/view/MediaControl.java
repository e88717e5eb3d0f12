/*
 * Show, hide and visibility query for a media control.
 */
package com.gartalin.airshare.view;

public interface MediaControl {
	void onShow();
	void onHide();
	boolean isShowing();
}
