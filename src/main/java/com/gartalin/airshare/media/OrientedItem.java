package com.gartalin.airshare.media;

import android.graphics.Paint;

import com.gartalin.airshare.view.GridDataSource;

public abstract class OrientedItem implements GridDataSource {
	
	public Paint mPaint = new Paint();
	
	public int mWidth;
	
	public int mHeight;
	
	/**
	 * 当前选中的方向
	 */
	public int orientation;
	
	public OrientedItem() {}
	
	public OrientedItem(int width, int height) {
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
	
	/**
	 * 当前选中的方向
	 */
	@Override
	public int getColumns(){
		// The column count is the last index passed to onItemSelected.
		return orientation;
	}
	
	/**
	 * 当前点击的方向
	 */
	@Override
	public void onItemSelected(int index){
		orientation=index;
	}
}
