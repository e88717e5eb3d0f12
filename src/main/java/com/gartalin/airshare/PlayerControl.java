/*
 * Every method does nothing: commands are ignored, and isPlaying and isConnected always return
 * false. Subclasses override only the calls they need.
 */
package com.gartalin.airshare;

public class PlayerControl {

	public void previous() {
	}
	public void seek(int msec) {	
	}
	public void next() {	
	}
	public boolean isPlaying() {
		return false;
	}
	public void exit() {	
	}
	
	public boolean isConnected() {
		return false;
	}
	
	public void setRepeatMode( int mode) {
		
	}
	
	public void setScaleMode( int mode ) { 
	}
	
	public void setPlaying(boolean playing)  { }
	
	public void setVolume( int volume) {
		
	}
}
