/*
 * Static helpers that AppUtils uses. getFormat and getFileSizeText build display strings. The
 * getBitmap overloads pick a decoder by file type: a sampled image decode, a video frame or a
 * song's embedded art. Every decoder reports failure as null, and defaultBitmap, one shared 1x1
 * ARGB bitmap, is what AppUtils substitutes for it.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Makes thumbnails from local files and holds the one default bitmap that stands for "no
 * thumbnail".
 */
public final class PlaceholderBitmaps {
    /**
     * Created once at class load and shared by every caller, so any change to it shows in every
     * placeholder.
     */
    public static final Bitmap defaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * The upper-case extension of the file name, the format line of the document screen, e.g.
     * "/sdcard/a.pdf" gives "PDF"; "" without one.
     */
    public static String getFormat(String path) {
        // With no slash, lastIndexOf gives -1 and the whole path is the name. Only the name is
        // searched for a dot, so "/a.b/c" gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot also gives "". Locale.US makes the upper-casing independent of the device
        // locale.
        return dot < 0 ? "" : name.substring(dot + 1).toUpperCase(Locale.US);
    }

    /**
     * The image decoded with a power-of-two inSampleSize that brings it to at most maxPixels,
     * stopping before the shorter side drops below minSide (-1 for no bound). Null if the file is
     * no image.
     */
    public static Bitmap getBitmap(int minSide, int maxPixels, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass reads just the size. On an unreadable file or undecodable data the
        // width and height stay non-positive, which the check below catches.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }

        int sample = 1;
        // Doubles the sample while the sampled pixel count exceeds maxPixels and the next halving
        // would keep the shorter side at least minSide. The long product avoids int overflow. For
        // example, 4000x3000 with 96 and 9216 stops at 16, about 250x187, because 32 would take
        // the short side to 93.
        while ((long) (w / sample) * (h / sample) > maxPixels
                && (minSide < 0 || Math.min(w, h) / (sample * 2) >= minSide)) {
            sample *= 2;
        }

        options.inJustDecodeBounds = false;
        // Doubling from 1 always yields a power of two, which BitmapFactory uses as given.
        options.inSampleSize = sample;
        return decode(path, options);
    }

    /**
     * decodeStream on a stream closed here, as decodeFile does; null if the file can't be read.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                // decodeStream returns null for data it cannot decode. An IOException from opening
                // or closing the stream also yields null.
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A frame of the video; kind is MediaStore.Images.Thumbnails' MINI_KIND (1) or MICRO_KIND (3).
     */
    public static Bitmap getBitmap(Context context, String path, int kind) {
        // ThumbnailUtils reads a frame itself and returns null when the video yields none.
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /**
     * By file type: a photo sampled to the thumbnail size, a video frame, a song's embedded
     * picture; null otherwise or when none can be made.
     */
    public static Bitmap getBitmap(Context context, MediaItem item) {
        String path = item.getFullPath();
        switch (item.fileType) {
        case 1:
            int size = AppUtils.sThumbnailSize;
            // maxPixels is size squared, so 96 gives 9216, while minSide stops sampling from
            // taking the short side below 96 px.
            return getBitmap(size, size * size, path);
        case 2:
            // Video thumbnails use the smaller MICRO_KIND.
            return getBitmap(context, path, MediaStore.Images.Thumbnails.MICRO_KIND);
        case 3:
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getEmbeddedPicture returns null when the file has no artwork.
                byte[] picture = retriever.getEmbeddedPicture();
                return picture == null ? null
                        : BitmapFactory.decodeByteArray(picture, 0, picture.length);
            } catch (RuntimeException e) {
                return null;
            } finally {
                // Release runs on every path. Its own exception is swallowed so it cannot replace
                // the value already being returned.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        default:
            return null;
        }
    }

    /**
     * The file's size, e.g. "1.5 MB".
     */
    public static String getFileSizeText(String path) {
        // File.length is 0 for a missing file, which prints as "0 B".
        double size = new File(path).length();
        String[] units = { "B", "KB", "MB", "GB" };
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB. For example, 1,572,864
        // bytes gives 1536 KB and then 1.5 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes print as a whole number. Larger units get one decimal formatted in the default
        // locale, which may use a comma.
        return unit == 0 ? (long) size + " B" : String.format("%.1f %s", size, units[unit]);
    }
}
