package com.gartalin.airshare;

import android.widget.TextView;

/**
 * View holder that adds a subtitle text view.
 */
class TextViewHolder extends AppViewHolder{
	TextViewHolder() {
		super();
	}
	
	TextView mSubtitleView;
}
