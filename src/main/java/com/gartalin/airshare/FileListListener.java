/*
 * Scan listener that refreshes the main grid each time a directory is found, but only while the
 * activity is at navigation level 1; the end of a scan is ignored.
 */
package com.gartalin.airshare;

import com.gartalin.airshare.media.ScanListener;
import com.gartalin.airshare.media.ScanResult;

class FileListListener implements ScanListener {
    final MainActivity activity;

    FileListListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onDirFound(int extraMsg, ScanResult dir) {
        if (this.activity.navLevel == 1) {
            this.activity.gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScanFinished() {
    }
}
