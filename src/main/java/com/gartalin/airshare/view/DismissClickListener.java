/*
 * Dialog button handler that only dismisses the dialog it is attached to.
 */
package com.gartalin.airshare.view;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final AirShareTopbar host;

    DismissClickListener(AirShareTopbar host) {
        super();
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
