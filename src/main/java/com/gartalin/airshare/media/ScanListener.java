/*
 * Scan callbacks: one per directory and type found, then one at completion.
 */
package com.gartalin.airshare.media;

public interface ScanListener {
	
	void onDirFound(int mediaType,ScanResult result);
	
	void onScanFinished();
}
