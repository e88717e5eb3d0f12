/*
 * Dialog button handler that dismisses the dialog and then asks its host bar to open its web page.
 */
package com.gartalin.airshare.view;

import android.content.DialogInterface;

class PositiveDismissListener implements DialogInterface.OnClickListener {

    final AirShareTopbar host;

    PositiveDismissListener(AirShareTopbar host) {
        super();
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Called after dismissing, so the page opens with the dialog already gone.
        host.openWebPage();
    }
}
