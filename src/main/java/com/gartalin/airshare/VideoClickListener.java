package com.gartalin.airshare;

import android.view.View;

/**
 * Plays the selected item when its view is clicked.
 */
class VideoClickListener implements View.OnClickListener {

    final ASVideoView view;

    VideoClickListener(ASVideoView instance) {
        view = instance;
    }

    @Override
    public void onClick(View arg0) {
        // Plays the selected index, not the view that was clicked.
        view.playIndex(view.mSelectedIndex);
    }
}
