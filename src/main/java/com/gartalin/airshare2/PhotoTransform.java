/*
 * Holds a photo's display transform: a scale for each axis, translation as ratios, an orientation
 * code and a new-picture flag. The constructor sets scale 1 with no offset, and describe prints
 * one "Name:value" line per field; toString wraps that text in newlines.
 */
package com.gartalin.airshare2;

public class PhotoTransform {
	public float scaleX;
	public float scaleY;
	public float transXRatio;
	public float transYRatio;
	public int orientation;
	public boolean newPicture;

	public PhotoTransform() {
		scaleX = 1.0f;
		scaleY = 1.0f;
		transXRatio = 0.0f;
		transYRatio = 0.0f;
		orientation = 1;
		newPicture = false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n").append(describe()).append("\n");
		return sb.toString();
	}

	String describe() {
		StringBuffer sb = new StringBuffer(256);
		sb.append("ScaleX:").append(scaleX).append('\n');
		sb.append("ScaleY:").append(scaleY).append('\n');
		sb.append("transXRatio:").append(transXRatio).append('\n');
		sb.append("transYRatio:").append(transYRatio).append('\n');
		sb.append("orientation:").append(orientation).append('\n');
		// The last field has no trailing newline; toString adds the closing one.
		sb.append("newPicture:").append(newPicture);
		return sb.toString();
	}
}
