/*
 * Delivers one file scan result to its scanner, but only while that task is still the scanner's
 * current one, and then clears the current task.
 */
package com.gartalin.airshare;

import java.util.ArrayList;

class ScanCompleteRunnable implements Runnable {	
	final FileScanTask mTask;
	final ArrayList mResults;
	
	ScanCompleteRunnable(FileScanTask task, ArrayList l) {
		mTask = task;
		mResults = l;
	}
	
	public void run() {
		if (mTask.scanner.currentTask == mTask) {
			if (!mTask.mCancel) {
				// A null result is passed on as an empty list.
				if (mResults == null) {
					mTask.scanner.onFilesLoaded(mTask.mScanPath, new ArrayList());
				} else {
					mTask.scanner.onFilesLoaded(mTask.mScanPath, mResults);	
				}	
			}
			mTask.scanner.currentTask = null;
		}
	}
}
