/*
 * Callback that is handed a Bitmap once it is ready.
 */
package com.gartalin.airshare.view;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmapReady(Bitmap bm);
}
