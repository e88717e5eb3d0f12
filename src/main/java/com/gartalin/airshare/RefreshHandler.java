/*
 * Refreshes the FileListAdapter when it gets message 101 with arg1 0; every other message is
 * ignored.
 */
package com.gartalin.airshare;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

    final FileListAdapter adapter;

    RefreshHandler(FileListAdapter instance) {
        adapter = instance;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 101:
            if (msg.arg1==0) {
                adapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

}
