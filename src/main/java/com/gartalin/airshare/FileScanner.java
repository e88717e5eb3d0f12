package com.gartalin.airshare;

import android.os.Handler;

import com.gartalin.lib.TaskQueueThread;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This manages scanning a specific directory for available files.
 */
public class FileScanner {

    Comparator comparator; // comparator to sort scan results.
    FileScanTask currentTask; // active task object.
    private Handler mHandler; // handler passed to scan tasks
    private TaskQueueThread scanThread; // thread to manage scan tasks.

    public FileScanner() {
        comparator = new FileNameComparator(this);
        mHandler = new Handler();
    }

    /**
     * @param dir - directory path to scan for files.
     * @param imageHint - value passed on to the scan task.
     */
    public void scanDirectory(String dir, int imageHint) {
        // A null directory is ignored.
        if (dir != null) {
            // The worker thread is created lazily, and again after onDestroy has cleared it.
            if (scanThread == null) {
                scanThread = new TaskQueueThread("FileScanner");
                scanThread.start();
            }
            FileScanTask scan = new FileScanTask(this, dir, mHandler, imageHint);
            // An identical queued scan leaves everything as is. Otherwise pending scans are
            // cancelled so only the newest directory is scanned.
            if (! scanThread.containsMatch(scan)) {
                scanThread.cancelAll();
                scanThread.enqueue(scan);
                currentTask = scan;
            }
        }
    }

    /**
     * Cancels tasks.
     */
    public void cancelScan() {
        if (scanThread !=null) {
            scanThread.cancelAll();
        }
        // Cleared even when no thread was ever started.
        currentTask = null;
    }

    /**
     * Exits the background worker thread.
     */
    public void onDestroy() {
        if (scanThread !=null) {
            scanThread.exit();
        }
        // A later scanDirectory then starts a fresh thread.
        scanThread = null;
    }

    /**
     * Receives the items found in a scanned directory.
     *
     * @param path the scanned directory
     * @param itemsFound the items found
     */
    public void onFilesLoaded(String path, ArrayList itemsFound) {}

}
