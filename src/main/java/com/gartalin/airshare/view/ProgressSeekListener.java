/*
 * Handles dragging on the playback seek bar. While dragging, a tip shows the target time; on
 * release, the position is turned into a time and sent to the player. controller.tracking stays
 * true from touch start to touch stop.
 */
package com.gartalin.airshare.view;

import android.view.View;
import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final MediaController controller;
	private boolean seeking;

	ProgressSeekListener(MediaController controller) {
		this.controller = controller;
		seeking = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only if the progress moved under the finger during this drag, so a touch without
		// movement sends nothing.
		if (this.seeking && controller.mDuration != 0
				&& controller.player != null) {
			// Multiplying as a long avoids int overflow; for example, progress 500 of max 1000
			// with duration 3600000 gives 1800000.
			int seek = (int) (1l * seekBar.getProgress() * controller.mDuration / seekBar
					.getMax());
			controller.tickProgress(false);
			controller.player.seek(seek);
		}
		controller.tipView.setVisibility(View.INVISIBLE);
		controller.tracking = false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		this.seeking = false;
		controller.tracking = true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromuser) {
		if (fromuser && controller.mDuration != 0 && controller.player != null) {
			int seek = (int) (1l * progress * controller.mDuration / seekBar
					.getMax());
			controller.tipView.setText(controller.formatTime(seek));
			controller.tipView.setVisibility(View.VISIBLE);
			this.seeking = true;
		}

	}
}
