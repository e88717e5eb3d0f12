package com.gartalin.airshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.gartalin.lib.FileTypes;

import java.util.ArrayList;

/**
 * Small helpers for the screens: version name, playlist items from VIEW/SEND intents, dp to px,
 * and the one thumbnail size.
 */
public final class AppUtils {
    /**
     * Thumbnail side in px; ThumbnailCache.init sets it from 96 dp.
     */
    public static int sThumbnailSize = 96;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Items for VIEW (the data), SEND (EXTRA_STREAM) and SEND_MULTIPLE (the EXTRA_STREAM list).
     * Only file: Uris and plain paths are used; anything else is skipped, so the list may be
     * empty.
     */
    public static ArrayList getItemsFromIntent(Context context, Intent intent) {
        ArrayList items = new ArrayList();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            addItem(items, intent.getData());
        } else if (Intent.ACTION_SEND.equals(action)) {
            addItem(items, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (int i = 0; i < uris.size(); i++) {
                    addItem(items, (Uri) uris.get(i));
                }
            }
        }
        return items;
    }

    /**
     * "/sdcard/a.mp4" gives path "/sdcard/" and name "a.mp4".
     */
    private static void addItem(ArrayList items, Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        String fullPath = uri.getPath();
        if ((scheme != null && !"file".equals(scheme)) || fullPath == null) {
            return;
        }
        int slash = fullPath.lastIndexOf('/');
        if (slash < 0 || slash == fullPath.length() - 1) {
            return;
        }

        MediaItem item = new MediaItem(fullPath.substring(slash + 1), false);
        item.path = fullPath.substring(0, slash + 1);
        item.fileType = FileTypes.getFileType(item.name);
        item.mThumbPath = PlaceholderBitmaps.getThumbPath(fullPath);
        items.add(item);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Made on the caller's thread; the default bitmap when the item gives none.
     */
    public static Bitmap createThumbnail(Context context, MediaItem item) {
        Bitmap bitmap = PlaceholderBitmaps.getBitmap(context, item);
        return bitmap == null ? PlaceholderBitmaps.defaultBitmap : bitmap;
    }
}
