/*
 * Drives a playback control bar. It sends button taps to a PlayerControl, shows position and
 * duration as text and on a seek bar, and cycles one bottom button through modes that depend on
 * orientation. onFinishInflate finds the child views and wires the listeners, and setPlayer
 * attaches the player. They can run in either order, because both reapply the current mode.
 * updatePosition is the periodic feed, and tickProgress lets it hold the bar still for a few calls
 * after it is moved.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.gartalin.airshare.PlayerControl;
import com.gartalin.airshare.R;

public class MediaController extends FrameLayout implements View.OnClickListener {

	/**
	 * Static, so the portrait mode is shared by every instance and outlives any one controller,
	 * while landscapeMode starts at 0 for each new controller.
	 */
	private static int bottomMode = 0;
	private int landscapeMode = 0;
	boolean landscape = false;
	
	PlayerControl player;
	TextView tipView;
	private ImageView playPauseButton, bottomButton;
	private TextView currentTimeView, totalTimeView;
	private SeekBar seekBar;
	private VolumePopup extraMenu;
	
	/**
	 * updateProgress decides whether the seek bar may be written; updateTicks counts the
	 * updatePosition calls left before it is allowed again.
	 */
	private boolean updateProgress = true;
	private int updateTicks = 0;
	boolean tracking = false;

	int mDuration;
	
	public MediaController(Context context) {
		super(context, null);
	}
	
	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * Pushes the stored mode for the chosen orientation to the new player at once, rather than
     * waiting for the next tap on the bottom button.
     */
    public void setPlayer(PlayerControl player, boolean landscape) {
    	this.player = player;
    	this.landscape = landscape;
    	if (this.landscape) {
    		applyLandscapeMode(landscapeMode);
    	}else{
    		applyPortraitMode(bottomMode);  
    	}
    }
    
    public void updatePosition(int position, int duration, boolean resetBar) {
    	if (player!=null && player.isConnected()) {
    		seekBar.setEnabled(true);
    	}else{
    		seekBar.setEnabled(false);
    	}
    	mDuration = duration;
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
        
        // Counts down any hold first; resetBar then cancels the hold so the bar jumps to the new
        // position at once, unless the user is dragging.
        tickProgress(true);
        if (resetBar) {
        	updateTicks = 0;
        	updateProgress = true;
        }
        if (updateProgress && !tracking) {
        	// The 1L widens to long so max times position cannot overflow int. For example, max
        	// 1000, position 30000 and duration 120000 give 250; a duration of zero or less gives
        	// 0.
        	long pos = duration > 0 ? (1L * seekBar.getMax() * position / duration) : 0;
        	seekBar.setProgress((int)pos);
        }
    }

    // Holds back seek bar updates for a few ticks after the user has moved it.
    final void tickProgress(boolean delay) {
    	// With delay false, or while tracking, a two-tick hold starts. Otherwise each call counts
    	// down: ticks go 2 to 1 to 0, and the third call finds 0, allows updates again and leaves
    	// ticks at -1.
    	if (!delay || tracking) {
    		updateTicks = 2;
    		updateProgress = false;
    	}else{
        	if(updateTicks <= 0) updateProgress = true;
        	updateTicks--;
    	}        
    }
    
    public void setVolumeLevel(int level) {
    	if (extraMenu != null) {
			extraMenu.setVolumeLevel(level);
		}
    }
    
    final String formatTime(long timeMs) {
        // The cast applies to timeMs before the division. 3725000 ms is 3725 s and shows as
        // 1:02:05; 65000 ms has no hours and shows as 01:05.
        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		tipView = (TextView) findViewById(R.id.tip_view);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// Stays disabled until updatePosition sees a connected player.
		seekBar.setEnabled(false);
		bottomButton = (ImageView) findViewById(R.id.loop);
		bottomButton.setOnClickListener(this);
		
		findViewById(R.id.play_pause).setOnClickListener(this);
		findViewById(R.id.rewind).setOnClickListener(this);
		findViewById(R.id.fast_forward).setOnClickListener(this);
		findViewById(R.id.extra_btn).setOnClickListener(this);
    	
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
    	
		// Reapplies the mode in case setPlayer ran before inflation, when bottomButton was still
		// null and the apply call did nothing.
		if (this.landscape) {
    		applyLandscapeMode(landscapeMode);
    	}else{
    		applyPortraitMode(bottomMode);    		
    	}
    }

	/**
	 * Passes the mode to player.setScaleMode and picks the icon for 0 or 1; it does nothing until
	 * the button exists and orientation is landscape.
	 */
	private void applyLandscapeMode(int mode) {
    	if (bottomButton!=null && landscape) {
        	if (player != null) {
        		player.setScaleMode(mode);
        	}
    		switch (mode) {
			case 0:
				bottomButton.setImageResource(R.drawable.btn_playcontrol_shuffle_normal);
				break;
			case 1:
				bottomButton.setImageResource(R.drawable.btn_playcontrol_repeatall_normal);
				break;
			default:
				break;
			}
        }
    }
    
	public void updatePlayPauseIcon() {
    	if (player!=null) {
    		if (player.isPlaying()) {
    			playPauseButton.setImageResource(R.drawable.btn_playcontrol_pause_normal);
    		}else{
    			playPauseButton.setImageResource(R.drawable.btn_playcontrol_play_normal);    			
    		}
    	}
    }
    
	private void applyPortraitMode(int mode) {
    	if (bottomButton!=null && !landscape) {
        	if (player != null) {
        		player.setRepeatMode(mode);
        	}
    		switch (mode) {
			case 0:
				bottomButton.setImageResource(R.drawable.btn_playcontrol_size_normal);
				break;
			case 1:
				bottomButton.setImageResource(R.drawable.btn_playcontrol_size_enlarge_normal);
				break;
			case 2:
				bottomButton.setImageResource(R.drawable.btn_playcontrol_size_shrink_normal);
				break;
			default:
				break;
			}
        }
	}

    /**
     * The popup is created once and reused, so setVolumeLevel does nothing until it has first been
     * shown.
     */
    private void showExtraMenu(View anchor) {
    	if (extraMenu == null) {
			extraMenu = new VolumePopup(this, getContext());
		}
		extraMenu.showAbove(anchor);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_pause:
			// Only acts while a device is connected. The icon and the playing state flip together.
			if (player != null && player.isConnected()) {
				if (player.isPlaying()) {
					playPauseButton.setImageResource(R.drawable.btn_playcontrol_play_normal);
					player.setPlaying(false);
				}else{
					playPauseButton.setImageResource(R.drawable.btn_playcontrol_pause_normal);
					player.setPlaying(true);
				}				
			}
			break;
		case R.id.rewind:
			if (player != null)
				player.previous();
			break;
		case R.id.fast_forward:
			if (player != null)
				player.next();				
			break;
		case R.id.loop:
			// Wraps portrait modes from 2 back to 0 and landscape modes from 1 back to 0; taps are
			// ignored without a connected player.
			if (player != null && player.isConnected()) {
				if (!landscape) {
					bottomMode++;
					if (bottomMode>2) bottomMode=0;
					applyPortraitMode(bottomMode);					
				}else{
					landscapeMode++;
					if (landscapeMode>1) landscapeMode=0;
					applyLandscapeMode(landscapeMode);
				}
			}
			break;
		case R.id.extra_btn:
			showExtraMenu(v);
			break;
		}		
	}
}
