/*
 * Translates FileTypes codes into the menu's media numbering, which swaps photo and video and
 * folds CHM into documents. For example, "clip.MP4" is file type 2 and media type 1.
 */
package com.gartalin.lib;

/**
 * Media type in the menu's numbering: 1 video, 2 photo, 3 music, 4 APK, 5 document (CHM
 * included), 0 not media.
 */
public final class MediaFileUtils {

    public static int getMediaType(String name) {
        switch (FileTypes.getFileType(name)) {
        case 1:
            return 2;
        case 2:
            return 1;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
        case 6:
            return 5;
        default:
            return 0;
        }
    }
}
