/*
 * Turns image-touch navigation gestures into one-step moves of the viewer's selected index, and
 * asks the viewer to show the image at the new index.
 */
package com.gartalin.airshare;

import com.gartalin.airshare.view.ImageTouchListener;
import com.gartalin.airshare.view.ImageViewTouchBase;

class PagerNavListener implements ImageTouchListener {

    final PlayerBaseActivity viewer;
    
    PagerNavListener(PlayerBaseActivity viewer) {
        this.viewer = viewer;
    }
    
    // Shows the previous image, if any
    @Override
    public void onPreviousImage(ImageViewTouchBase v) {
        if (viewer.mSelectedIndex > 0) {
            viewer.mSelectedIndex--;
            viewer.showImageAt(viewer.mSelectedIndex);
        }
    }

    // Shows the next image, if any
    @Override
    public void onNextImage(ImageViewTouchBase v) {
        // With 5 items, index 4 plus one is 5, which is not below 5, so the last image stays
        // shown.
        if (viewer.mSelectedIndex + 1 < viewer.mItems.size()) {
            viewer.mSelectedIndex++;
            viewer.showImageAt(viewer.mSelectedIndex);
        }
    }
}
