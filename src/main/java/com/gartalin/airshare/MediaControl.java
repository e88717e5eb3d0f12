package com.gartalin.airshare;

public class MediaControl {

	public void pause() {
	}
	public void seek(int msec) {	
	}
	public void  play() {	
	}
	public boolean isPlaying() {
		return false;
	}
	public void exit() {	
	}
	
	public boolean isLooping() {
		return false;
	}
	
	public void setPlaybackRate( int rate) {
		
	}
	
	public void setRepeatMode( int mode ) { 
	}
	
	public void setMuted(boolean on)  { }
	
	public void setVolume( int volume) {
		
	}
}
