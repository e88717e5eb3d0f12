/*
 * Forwards a tap on the positive button to the builder's listener with this dialog and
 * BUTTON_POSITIVE; it does not dismiss the dialog itself.
 */
package com.gartalin.airshare.view;

import android.app.Dialog;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
	final AlertBuilder builder;
	final StyledDialog dialog;

	PositiveClickListener(AlertBuilder builder, StyledDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
	}

}
