/*
 * Posted when a scan ends, it tells every listener the scan finished unless a newer scan has
 * started.
 */
package com.gartalin.airshare.media;

class ScanDoneNotifier implements Runnable{
	final DirScanTask scanner;
	
	ScanDoneNotifier(DirScanTask scanner){
		this.scanner=scanner;
	}

	@Override
	public void run() {
		if(MediaDirScanner.generation==scanner.generation){
			for(ScanListener l:MediaDirScanner.listeners){
				l.onScanFinished();
			}
		}
	}
}
