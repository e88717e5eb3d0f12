/*
 * A queued task that walks a directory tree depth-first and, for each directory, reports the first
 * file of each media type found there. Each report and a final done notice are posted to
 * MediaDirScanner's handler. The generation captured at construction lets those notifiers drop
 * reports from a scan that was superseded. cancel only sets a flag, which the walk checks before
 * each directory and each entry.
 */
package com.gartalin.airshare.media;

import android.util.Log;

import com.gartalin.lib.MediaFileUtils;
import com.gartalin.lib.Task;

import java.io.File;

final class DirScanTask implements Task{
	/**
	 * Reused for every child path across recursion levels; this works because each path becomes a
	 * File before any recursive call.
	 */
	private final StringBuffer pathBuffer=new StringBuffer(256);
	File rootDir;
	private boolean mCancelled;
	int generation;
	
	DirScanTask(int generation,File root){
		this.rootDir=root;
		this.generation=generation;
	}
	
	void postDirFound(int type,ScanResult result){
		Runnable r=new DirFoundNotifier(this,type,result);
		MediaDirScanner.handler.post(r);
	}

	@Override
	public void cancel() {
		mCancelled=true;
	}
	
	@Override
	public void execute() {
		try{
			scanDirectory(rootDir);
		}catch(Exception e){
			Log.d("MediaDirScan","scanDir error",e);
		}finally{
			// Posted even after an exception or cancellation, so listeners still hear that this
			// generation finished.
			Runnable r=new ScanDoneNotifier(this);
			MediaDirScanner.handler.post(r);
		}
	}

	/**
	 * Directories holding .nomedia are skipped, and so are hidden entries. A file whose type was
	 * already reported for this directory, or whose type is nonzero but unhandled, is marked
	 * scanned; only unscanned directories recurse.
	 */
	void scanDirectory(File root) {
		File nomedia=new File(root,".nomedia");
		if(nomedia.exists()){
			return;
		}
		
		if(mCancelled){
			return;
		}
		
		String list[]=root.list();
		if(list==null){
			return;
		}
		
		int n=list.length;
		ScanResult video=null;
		ScanResult music=null;
		ScanResult photo=null;
		ScanResult apk=null;
		ScanResult doc=null;
		
		int type;
		for(int x=0;x<n;x++){
			if(mCancelled){
				break;
			}
			String current=list[x];
			if(current.startsWith(".")){
				continue;
			}
			pathBuffer.setLength(0);
			pathBuffer.append(root.getPath()).append(File.separatorChar).append(current);
			File f=new File(pathBuffer.toString());
			boolean isFile=f.isFile();
			boolean scanned=false;
			if(isFile){
				type=MediaFileUtils.getMediaType(current);
				if(type==0){
					//Not media
				}else if(type==1 && video==null){
					video=new ScanResult(root, f.getAbsolutePath());
					postDirFound(type,video);
					scanned=true;
				}else if(type==3 && music==null){
					music=new ScanResult(root, f.getAbsolutePath());
					postDirFound(type,music);
					scanned=true;
				}else if(type==2 && photo==null){
					photo=new ScanResult(root, f.getAbsolutePath());
					postDirFound(type,photo);
					scanned=true;
				}else if(type==4 && apk==null){
					apk=new ScanResult(root, f.getAbsolutePath());
					postDirFound(type,apk);
					scanned=true;
				}else if(type==5 && doc==null){
					doc=new ScanResult(root, f.getAbsolutePath());
					postDirFound(type,doc);
					scanned=true;
				}else{
					scanned=true;
				}
			}
			if(!scanned && f.isDirectory()){
				scanDirectory(f);
			}
		}
	}	
}
