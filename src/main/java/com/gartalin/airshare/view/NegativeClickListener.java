/*
 * Forwards a tap on the negative button to the builder's listener with this dialog and
 * BUTTON_NEGATIVE; it does not dismiss the dialog itself.
 */
package com.gartalin.airshare.view;

import android.app.Dialog;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final AlertBuilder builder;
	final StyledDialog dialog;

	NegativeClickListener(AlertBuilder builder, StyledDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
	}

}
