/*
 * Maps a file name to a type code by looking only at the text after its last dot, so the folder
 * and the rest of the name never matter.
 */
package com.gartalin.lib;

import java.util.Locale;

/**
 * File type by the name's extension, case-insensitive: 1 photo, 2 video, 3 music, 4 APK,
 * 5 document, 6 CHM document, 0 anything else.
 */
public final class FileTypes {

    public static int getFileType(String name) {
        // lastIndexOf picks the final extension: "a.tar.gz" yields "gz", which falls through to 0.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }

        // Locale.US keeps lower-casing independent of the device locale, so "Photo.JPG" becomes
        // "jpg" and gives 1. A name ending in a dot gives an empty extension and 0.
        switch (name.substring(dot + 1).toLowerCase(Locale.US)) {
        case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
            return 1;
        case "mp4": case "m4v": case "3gp": case "3g2": case "avi": case "mkv": case "mov":
        case "wmv": case "asf": case "flv": case "mpg": case "mpeg": case "ts": case "webm":
        case "rm": case "rmvb":
            return 2;
        case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "flac": case "wma":
        case "amr": case "mid": case "midi": case "ape":
            return 3;
        case "apk":
            return 4;
        case "pdf": case "txt": case "doc": case "docx": case "xls": case "xlsx": case "ppt":
        case "pptx": case "rtf": case "epub":
            return 5;
        case "chm":
            return 6;
        default:
            return 0;
        }
    }
}
