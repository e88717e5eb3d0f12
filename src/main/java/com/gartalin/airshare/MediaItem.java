/*
 * Describes one media entry whose full path is its path followed directly by its name.
 */
package com.gartalin.airshare;

public class MediaItem {
	public String name;
	public String path; //normally, this is parent path 
	public boolean isDirectory;
	public String mFormat;
	public int fileType = 0;
	public MediaItem(String name, boolean isDirectory) {
		this.name = name;
		this.isDirectory = isDirectory;
	}
	
	public String getFullPath() {
		return path + name;
	}
}
