/*
 * A plain Dialog subclass; AlertBuilder creates it with the StyledDialog theme.
 */
package com.gartalin.airshare.view;

import android.app.Dialog;
import android.content.Context;

public class StyledDialog extends Dialog {

	public StyledDialog(Context context, int theme) {
		super(context, theme);
	}

	public StyledDialog(Context context) {
		super(context);
	}

}
