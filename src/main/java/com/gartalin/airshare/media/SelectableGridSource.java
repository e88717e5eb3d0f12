/*
 * Partial GridDataSource that stores the item size and the selected index and leaves the grid's
 * data methods to subclasses. The no-argument constructor leaves both sizes at 0.
 */
package com.gartalin.airshare.media;

import android.graphics.Paint;

import com.gartalin.airshare.view.GridDataSource;

public abstract class SelectableGridSource implements GridDataSource {
	
	public Paint mPaint = new Paint();
	
	public int mWidth;
	
	public int mHeight;
	
	/**
	 * Index of the selected item.
	 */
	public int selectedIndex;
	
	public SelectableGridSource() {}
	
	public SelectableGridSource(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * Returns mHeight as the width; getItemHeight likewise returns mWidth.
	 */
	@Override
	public int getItemWidth() {
		return mHeight;
	}
	
	@Override
	public int getItemHeight() {
		return mWidth;
	}
	
	@Override
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
	@Override
	public void onItemSelected(int index){
		// The index is stored without a range check, and getSelectedIndex returns it unchanged.
		selectedIndex=index;
	}
}
