/*
 * Handles the top bar's poll message 100. Each message asks AShareClient for the server state and
 * reposts itself after 2500 ms, so polling continues until ASTopbar removes message 100.
 */
package com.gartalin.airshare.view;

import android.os.Handler;
import android.os.Message;

import com.gartalin.airshare2.AShareClient;

class TopbarHandler extends Handler {

    final ASTopbar topbar;

    TopbarHandler(ASTopbar topbar) {
        super();
        this.topbar = topbar;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // query the server state and schedule the next query
                AShareClient.getServState();
                // Removing first keeps a single pending poll even if one was posted meanwhile.
                topbar.mHandler.removeMessages(100);
                topbar.mHandler.sendEmptyMessageDelayed(100, 2500);
                break;
        }
    }
}
