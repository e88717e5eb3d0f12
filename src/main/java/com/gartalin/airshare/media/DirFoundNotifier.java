/*
 * Posted to MediaDirScanner.handler, it adds the result to its type's list and tells every
 * listener, but only if its scan's generation is still current.
 */
package com.gartalin.airshare.media;

class DirFoundNotifier implements Runnable{
	final int mediaType;
	final ScanResult dir;
	final DirScanTask scanner;
	
	DirFoundNotifier(DirScanTask scanner,int mediaType,ScanResult dir){
		this.scanner=scanner;
		this.mediaType=mediaType;
		this.dir=dir;
	}

	@Override
	public void run() {
		if(scanner.generation==MediaDirScanner.generation){
			MediaDirScanner.getDirs(mediaType).add(dir);
			
			for(ScanListener l:MediaDirScanner.listeners){
				l.onDirFound(mediaType,dir);
			}
		}
	}
}
