package com.gartalin.airshare;

import android.os.Handler;
import android.util.Log;

import com.gartalin.lib.FileTypes;
import com.gartalin.lib.Task;
import com.gartalin.lib.TaskMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Scans one folder off the caller's thread; the result is posted to mHandler, which must not be
 * null.
 */
class FileScanTask implements TaskMatcher, Task {
    public int filterType;

    public String mScanPath;

    public Handler mHandler;

    volatile boolean mCancel;

    final FileScanner scanner;

    public FileScanTask(FileScanner scanner, String path, Handler handler,
            int filter) {
        this.scanner = scanner;
        this.mCancel = false;
        this.mScanPath = path;
        this.mHandler = handler;
        this.filterType = filter;
    }

    @Override
    public boolean matches(Task task) {
        if(task instanceof FileScanTask) {
            FileScanTask orig = (FileScanTask) task;
            // Same path with same filter counts as the same scan.
            return (mScanPath.equals(orig.mScanPath) && this.filterType == orig.filterType);
        }
        
        return false;
    }

    @Override
    public void execute() {
        ArrayList list = scanDirectory();
        // The posted list may be null when the path was unreadable.
        if (!mCancel) mHandler.post(new ScanCompleteRunnable(this, list));
    }

    @Override
    public void cancel() {
        mCancel = true;
    }

    /**
     * Scans the folder at mScanPath and returns its folders (when the filter
     * allows them) followed by the files matching the filter, both sorted.
     * 
     * @return : an ArrayList containing the MediaItems in the scanned folder,
     *         or null if the path is not a readable folder or the scan was
     *         cancelled.
     * */
    public ArrayList scanDirectory() {
        String prefix, name;

        File dir = new File(mScanPath);
        if (!dir.isDirectory() || !dir.exists()) {
            return null;
        }

        // Get a list of all the file names contained in the directory
        File[] theList = dir.listFiles();
        // listFiles returns null on an I/O error even for an existing folder.
        if (theList == null) {
            return null;
        }

        int i;
        ArrayList dList = new ArrayList();
        LinkedList fList = new LinkedList();

        // Collect the folders
        if (showsFolders()) {
            for (i = 0; i < theList.length; i++) {
                File file = theList[i];
                if (file.isDirectory()) {
                    name = file.getName();
                    // Names starting with "." are treated as hidden and skipped.
                    if (name.length() > 0 && !name.startsWith(".")) {
                        dList.add(new MediaItem(name, true));
                    }
                }

                // Checked after every entry; an abort drops all partial results and returns null.
                if (mCancel) {
                    Log.d("FileScanner", "scan abort1: " + i + "/"
                            + theList.length);
                    return null;
                }
            }

            // Sort the folder list
            Collections.sort(dList, scanner.comparator);
        }

        // Set the folders' paths
        prefix = mScanPath + "/";
        // Runs after sorting and is a no-op when folders are hidden. Example: "/sdcard/DCIM" gives
        // path "/sdcard/DCIM/".
        for (i = 0; i < dList.size(); i++) {
            ((MediaItem) dList.get(i)).path = prefix;

            // Directories have no format
            ((MediaItem) dList.get(i)).mFormat = "";
        }

        // Collect the files of the correct type
        for (i = 0; i < theList.length; i++) {
            File file = theList[i];
            if (file.isFile()) {
                name = file.getName();
                if (name.length() > 0 && !name.startsWith(".")) {
                    if (matchesFilter(name)) {
                        MediaItem item = new MediaItem(name, false);
                        item.mFormat = PlaceholderBitmaps.getFormat(file
                                .getPath());
                        item.fileType = FileTypes.getFileType(name);
                        fList.add(item);
                    }
                }
            }

            if (mCancel) {
                Log.d("FileScanner", "scan abort2: " + i + "/"
                        + theList.length);
                return null;
            }
        }

        // Sort the files list
        Collections.sort(fList, scanner.comparator);

        // Set the files' paths
        for (i = 0; i < fList.size(); i++) {
            ((MediaItem) fList.get(i)).path = prefix;
        }

        // Result order is all folders first, then files, each group sorted separately.
        dList.addAll(fList);

        return dList;
    }

    private boolean showsFolders() {
        // Filters 1 to 5 hide folders; 0 and any other value show them.
        return !(filterType == 3
                || filterType == 2
                || filterType == 1
                || filterType == 4 || filterType == 5);
    }

    /**
     * Returns true if the provided file name matches the specified file filter.
     */
    private boolean matchesFilter(String name) {
        // Filter 0 accepts every non-hidden file without looking up its type.
        if (filterType == 0) {
            return true;
        }

        int fileType = FileTypes.getFileType(name);
        // A file passes only when its type equals the filter, so filters outside 0 to 5 match no
        // file.
        switch (fileType) {
        case 1:
            return filterType == 1;
        case 2:
            return filterType == 2;
        case 3:
            return filterType == 3;
        case 4:
            return filterType == 4;
        case 5:
            return filterType == 5;
        default:
            return false;
        }
    }
}
