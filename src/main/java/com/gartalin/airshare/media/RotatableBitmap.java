/*
 * Pairs a bitmap with a rotation in degrees and reports the rotated size and a matrix that turns
 * the bitmap about its centre into that box.
 */
package com.gartalin.airshare.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
	
	private Bitmap mBitmap;
	private int rotation;
	
	public RotatableBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		rotation = 0;
	}
	
	public void setRotation(int r) {
		rotation = r;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public Matrix getRotationMatrix() {
		Matrix matrix = new Matrix();
		if (rotation == 0) return matrix;
		matrix.preTranslate(-(mBitmap.getWidth() / 2), -(mBitmap.getHeight() / 2));
		matrix.postRotate(rotation);
		matrix.postTranslate(getWidth() / 2, getHeight() / 2);
		return matrix;
	}
	
	public boolean isSideways() {
		// Odd multiples of 90 swap width and height; 270/90=3 is sideways, while 180 is not.
		return rotation / 90 % 2 != 0;
	}
	
	public int getHeight() {
		return isSideways() ? mBitmap.getWidth() : mBitmap.getHeight();
	}
	
	public int getWidth() {
		return isSideways() ? mBitmap.getHeight() : mBitmap.getWidth();
	}
}
