/*
 * A scanned directory, plus the absolute path of the first matching file found in it.
 */
package com.gartalin.airshare.media;

import java.io.File;

public final class ScanResult{
	public File dir;
	public String path;
	
	ScanResult(File d,String p){
		this.dir=d;
		this.path=p;
	}
	
	@Override
	public String toString(){
		StringBuffer b=new StringBuffer();
		b.append("DIR:"+dir.getPath());
		b.append("\n"+path);
		
		return b.toString();
	}
}
