/*
 * Told when FlingScroller's fling or startScroll motion ends.
 */
package com.gartalin.airshare.media;

public interface ScrollListener {
	
	void onScrollFinished();
	
	void onFlingFinished();
}
