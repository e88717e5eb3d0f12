/*
 * Forwards a tap on the neutral button to the builder's neutral listener with this dialog and
 * BUTTON_NEUTRAL; it does not dismiss the dialog itself.
 */
package com.gartalin.airshare.view;

import android.content.DialogInterface;
import android.view.View;

class NeutralClickListener implements View.OnClickListener {
	final AlertBuilder builder;
	final StyledDialog dialog;

	NeutralClickListener(AlertBuilder builder, StyledDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		builder.mNeutralButtonListener.onClick(dialog,
				DialogInterface.BUTTON_NEUTRAL);
	}

}
