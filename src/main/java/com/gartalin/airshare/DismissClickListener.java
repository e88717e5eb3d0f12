/*
 * Closes the dialog it is attached to whenever any of its buttons is clicked, whatever the index.
 */
package com.gartalin.airshare;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final AboutActivity mActivity;
	DismissClickListener(AboutActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int i) {
		dialog.dismiss();
	}
}
