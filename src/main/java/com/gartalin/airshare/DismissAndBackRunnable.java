package com.gartalin.airshare;

// Dismisses the dialog if it is showing and leaves the view
class DismissAndBackRunnable implements Runnable {

    final ASApkView apkView;

    DismissAndBackRunnable(ASApkView view) {
        apkView = view;
    }

    /**
     * Back navigation runs whether or not the dialog was showing.
     */
    public void run() {
        if (apkView.dialog.isShowing()) {
            apkView.dialog.dismiss();
        }

        apkView.onBackPressed();
    }
}
