/*
 * Handles clicks by ignoring the clicked view and passing the owning ASMusicView's own musicList
 * back to its onMusicListClick.
 */
package com.gartalin.airshare;

import android.view.View;

class MusicClickListener implements View.OnClickListener {
	
	final ASMusicView musicView;
	
	MusicClickListener(ASMusicView musicView) {
		this.musicView = musicView;
	}
		@Override
		public void onClick(View v) {
			   musicView.onMusicListClick(musicView.musicList);
		}

	};
