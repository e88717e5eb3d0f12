/*
 * Pinch handler for ImageViewTouchBase that turns each scale step into a bounded zoomIn or zoomOut
 * call and records the gesture's focus point.
 */
package com.gartalin.airshare.view;

import android.view.ScaleGestureDetector;

class ImageScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    final ImageViewTouchBase imageView;

    ImageScaleListener(ImageViewTouchBase imageView) {
        super();
        this.imageView = imageView;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // mScaling is set here but not cleared in onScaleEnd.
        imageView.mScaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float v = detector.getScaleFactor();
        // Rounded to two decimals, so 1.034 becomes 1.03.
        float delta = (float)(Math.round(v*100.0f)/100.0);
        float px = detector.getFocusX();
        float py = detector.getFocusY();
        boolean done = false;

        // Steps under 0.01 return false, which makes the detector keep accumulating the change
        // until a step is large enough.
        if (Math.abs(delta - 1.0f) >= 0.01f) {
            if (delta > 1.0f) {
                // At most 1.25 per event; a factor of 1.6 zooms by 1.25.
                v = Math.min(delta, 1.25f);
                imageView.zoomIn(v);
            } else {
                // Shrinking is capped the same way: 0.5 becomes 0.8, passed on as zoomOut(1.25).
                v = Math.max(delta, 0.8f);
                imageView.zoomOut(1.0f/v);
            }
            imageView.mFocusX = px;
            imageView.mFocusY = py;
            done = true;
        }
        return done;
    }
}
