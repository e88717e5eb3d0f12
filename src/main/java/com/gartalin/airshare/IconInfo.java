package com.gartalin.airshare;

/**
 * Groups an icon id, a width and a badge id.
 */
class IconInfo {
	int mWidth;
	int mIconId;
	int mBadgeId;

	public IconInfo(int iconid, int width, int badgeid) {
		mWidth = width;
		mIconId = iconid;
		mBadgeId = badgeid;
	}
}
