package com.gartalin.airshare;

/**
 * One main menu entry: its icon, its title string and the mode it opens.
 */
class IconInfo {
	int mTitleId;
	int mIconId;
	int mMode;

	public IconInfo(int iconId, int titleId, int mode) {
		mTitleId = titleId;
		mIconId = iconId;
		mMode = mode;
	}
}
