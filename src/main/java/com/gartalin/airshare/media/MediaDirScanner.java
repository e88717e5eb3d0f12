/*
 * Keeps a static result list per media type and runs one directory scan at a time on a worker
 * thread. startScan clears the lists, cancels queued and running work, bumps the generation and
 * enqueues a new DirScanTask. Notifiers posted back to the handler compare generations, so results
 * from a cancelled scan are dropped.
 */
package com.gartalin.airshare.media;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.gartalin.lib.TaskQueueThread;

import java.io.File;
import java.util.LinkedList;

public final class MediaDirScanner {

	private static final TaskQueueThread worker=new TaskQueueThread("MediaDirScanner");
	private static final LinkedList videoDirs=new LinkedList();
	private static final LinkedList musicDirs=new LinkedList();
	private static final LinkedList photoDirs=new LinkedList();
	private static final LinkedList apkDirs=new LinkedList();
	private static final LinkedList docDirs=new LinkedList();
	static final LinkedList<ScanListener> listeners=new LinkedList<ScanListener>();
	static Handler handler;
	private static DirScanTask currentScan;
	static int generation=0;
	
	/**
	 * Types 1 to 5 each map to their own list; any other type, 0 included, throws.
	 */
	public static final LinkedList getDirs(int type){
		LinkedList pathList;
		if(type==1){
			pathList=videoDirs;
		}else if(type==3){
			pathList=musicDirs;
		}else if(type==2){
			pathList=photoDirs;
		}else if(type==4){
			pathList=apkDirs;
		}else if(type==5){
			pathList=docDirs;
		}else{
			throw new RuntimeException("Invalid media type:"+type);
		}
		return pathList;
	}
	
	/**
	 * A listener already registered is ignored, so each one is notified once per event.
	 */
	public static void addListener(ScanListener l){
		if(listeners.contains(l)){
			return;
		}
		
		listeners.add(l);
	}

	public static void removeListener(ScanListener l){
		listeners.remove(l);
	}
	
	/**
	 * Scans the parent of the external storage directory, or the external
	 * storage directory itself when its parent is the root.
	 * 
	 * @return generation number.
	 * 
	 */
	public static int startScan(boolean reload){
		File sdcard=Environment.getExternalStorageDirectory();
		try {
			File parent=sdcard.getParentFile();
			Log.d("MediaDirScan","External="+sdcard+",Parent="+parent);
			// At the root, getParentFile gives null, and the exception caught below then leaves
			// sdcard as the external directory.
			if(parent.getAbsolutePath().equals("/")){
				parent=sdcard;
			}
			sdcard = parent;
		} catch (Exception e) {
			// fall back to the external storage directory
		}
		
		videoDirs.clear();
		musicDirs.clear();
		photoDirs.clear();
		apkDirs.clear();
		docDirs.clear();
		worker.cancelAll();
		if(currentScan!=null){
			currentScan.cancel();
		}
		// The Handler binds to the thread of the first startScan call, which needs a Looper; the
		// worker starts only then.
		if(handler==null){
			handler=new Handler();
			worker.start();
		}
		currentScan=new DirScanTask(++generation,sdcard);
		worker.enqueue(currentScan);
		
		return generation;
	}
	
}
