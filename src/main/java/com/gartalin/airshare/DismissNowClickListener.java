/*
 * Dialog button handler that queues ASApkView's dismissDialogTask on that view's handler.
 * Dismissing therefore runs later as a posted task, not inside the click callback itself.
 */
package com.gartalin.airshare;

import android.content.DialogInterface;

class DismissNowClickListener implements DialogInterface.OnClickListener {

    final ASApkView apkView;
    
    DismissNowClickListener(ASApkView view) {
        apkView = view;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removing first keeps at most one dismiss task queued, even after repeated clicks.
        apkView.handler.removeCallbacks(apkView.dismissDialogTask);
        apkView.handler.post(apkView.dismissDialogTask);
    }
}
