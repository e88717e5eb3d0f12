/*
 * Loads a bitmap for one media item and stores it in a shared static cache keyed by the item's
 * full path. It sends started and completed messages to an optional handler before and after the
 * work. Mode 1 fills the icon cache, and any other mode fills the bitmap cache. Two tasks match
 * when both key and mode are equal.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.gartalin.lib.Task;
import com.gartalin.lib.TaskMatcher;

class ThumbnailTask implements TaskMatcher, Task {

    public Context mContext;

    public MediaItem item;

    public Handler mHandler;

    public String key;

    public int mode;

    public boolean mCancel = false;

    public ThumbnailTask(Context cx, MediaItem item, Handler handler, int mode) {
        this.item = item;
        this.mHandler = handler;
        this.mode = mode;
        mContext = cx;
        // the item's full path is the cache key
        this.key = item.getFullPath();
    }

    public boolean matches(Task task) {
        if (task instanceof ThumbnailTask) {
            ThumbnailTask orig = (ThumbnailTask) task;
            return this.key.equals(orig.key) && this.mode == orig.mode;
        }

        return false;
    }

    public void execute() {
        Bitmap bitmap = null;

        // 100 = started, 101 = completed
        sendMessage(100);

        // File type 1 uses the sized loader. Type 2 tries the media store mini thumbnail first,
        // then decodes the item. Other types get the default bitmap.
        if (mode == 1) {
            if (item.fileType == 1) {
                bitmap = PlaceholderBitmaps.getBitmap(-1,
                        ThumbnailCache.sCacheSize, key);
            } else if (item.fileType == 2) {
                bitmap = PlaceholderBitmaps.getBitmap(mContext, key,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    bitmap = PlaceholderBitmaps.getBitmap(mContext, item);
                }
            }
            if (bitmap == null) {
                bitmap = PlaceholderBitmaps.defaultBitmap;
            }

            synchronized (ThumbnailCache.sIconCache) {
                ThumbnailCache.sIconCache.put(key, bitmap);
            }
        } else {

            bitmap = PlaceholderBitmaps.getBitmap(mContext, item);
            if (bitmap == null) {
                bitmap = PlaceholderBitmaps.defaultBitmap;
            }

            // Now, stick it in the cache.
            synchronized (ThumbnailCache.sBitmapCache) {
                // Only the first bitmap stored under a key is kept.
                if (ThumbnailCache.sBitmapCache.get(key) == null) {
                    ThumbnailCache.sBitmapCache.put(key, bitmap);
                }
            }
        }

        sendMessage(101);

    }

    private void sendMessage(int what) {
        if (mHandler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = what;
        // Receivers read the mode from arg1 and the key from obj.
        msg.arg1 = mode;
        msg.obj = key;
        mHandler.sendMessage(msg);
    }

    public void cancel() {
        mCancel = true;
    }
}
