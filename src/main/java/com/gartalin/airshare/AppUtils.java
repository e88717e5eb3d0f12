/*
 * Stateless static helpers. getItemsFromIntent turns a view or share intent into MediaItems
 * through addItem. addItem resolves each Uri to a path, splits it into folder and name, and tags
 * the file type and format. createThumbnail and dpToPx serve the screens, and sThumbnailSize is
 * the one mutable value shared across them.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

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
            // Returns an empty string, never null, when the package is unknown, so callers can
            // display the result directly.
            return "";
        }
    }

    /**
     * Items for VIEW (the data), SEND (EXTRA_STREAM) and SEND_MULTIPLE (the EXTRA_STREAM list).
     * A content: Uri gives the file path in its _data column, and is skipped where there is none,
     * so the list may be empty; any other scheme's Uri (http:, rtsp: ...) is kept whole.
     */
    public static ArrayList getItemsFromIntent(Context context, Intent intent) {
        ArrayList items = new ArrayList();
        String action = intent.getAction();
        // Any action other than these three gives an empty list.
        if (Intent.ACTION_VIEW.equals(action)) {
            addItem(context, items, intent.getData());
        } else if (Intent.ACTION_SEND.equals(action)) {
            addItem(context, items, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // The extra is absent when the sender gave no streams. A null element inside it is
            // dropped by addItem.
            if (uris != null) {
                for (int i = 0; i < uris.size(); i++) {
                    addItem(context, items, (Uri) uris.get(i));
                }
            }
        }
        return items;
    }

    /**
     * "/sdcard/a.mp4" gives path "/sdcard/" and name "a.mp4"; "http://host/a.mp4" gives path
     * "http://host/" and name "a.mp4".
     */
    private static void addItem(Context context, ArrayList items, Uri uri) {
        // A VIEW with no data or a SEND with no stream arrives here as null and adds nothing.
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        String fullPath = uri.getPath();
        // A content Uri names no file, so the provider is queried for its _data column. A null
        // cursor or an empty result leaves fullPath null, and the Uri is then skipped.
        if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            fullPath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            if (cursor != null) {
                cursor.close();
            }
        } else if (scheme != null && !"file".equals(scheme)) {
            fullPath = uri.toString();
        }
        if (fullPath == null) {
            return;
        }
        int slash = fullPath.lastIndexOf('/');
        // A path with no slash, or one ending in a slash such as "/sdcard/", has no file name and
        // is skipped.
        if (slash < 0 || slash == fullPath.length() - 1) {
            return;
        }

        MediaItem item = new MediaItem(fullPath.substring(slash + 1), false);
        // path keeps the trailing slash and name has none, so the two halves join back into
        // fullPath.
        item.path = fullPath.substring(0, slash + 1);
        // The type comes from the name alone and the format from its extension, so "a.mp4" gives
        // format "MP4".
        item.fileType = FileTypes.getFileType(item.name);
        item.mFormat = PlaceholderBitmaps.getFormat(fullPath);
        items.add(item);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, which becomes 28 rather than the truncated 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Made on the caller's thread; the default bitmap when the item gives none.
     */
    public static Bitmap createThumbnail(Context context, MediaItem item) {
        // A null from PlaceholderBitmaps (unknown type, unreadable file or no embedded picture)
        // becomes the shared defaultBitmap, so this never returns null.
        Bitmap bitmap = PlaceholderBitmaps.getBitmap(context, item);
        return bitmap == null ? PlaceholderBitmaps.defaultBitmap : bitmap;
    }
}
