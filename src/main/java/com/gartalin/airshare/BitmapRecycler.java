/*
 * Cache eviction listener that recycles evicted Bitmap objects to free their pixel memory; other
 * objects are ignored and any exception is swallowed.
 */
package com.gartalin.airshare;

import android.graphics.Bitmap;

import com.gartalin.lib.Listener;

class BitmapRecycler implements Listener {
    
    BitmapRecycler() {
    }
    
    @Override
    public void onEvicted(Object instance) {
        try {
            if (instance != null && instance instanceof Bitmap) {
                Bitmap bitmapToRecycle = (Bitmap) instance;
                bitmapToRecycle.recycle();
            }
        } catch (Exception e) { }
    }
}
