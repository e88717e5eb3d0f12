package com.gartalin.airshare;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gartalin.airshare.view.ImageViewTouchBase;
import com.gartalin.airshare.view.MediaController;
import com.gartalin.airshare.view.MediaTopBar;
import com.gartalin.airshare2.AShareClient;

import java.io.File;
import java.util.ArrayList;

/**
 * Music playback screen. The playlist state is static so getPlayingPath and isPlaying work without
 * an instance.
 */
public class ASMusicView extends PlayerBaseActivity {
    /**
     * Built by the first activity that needs it and reused after that.
     */
    private static PlayEventListener playbackListener;
	/**
	 * 138 applies only until onCreate reads the playback_image_size dimension.
	 */
	private static int thumbSize = 138;
    private static ItemCollection playlistState = new ItemCollection();
    // The still image; a click on it plays the selected song, as for video.
    ImageView musicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asmusicview);     
        imageView = (ImageView)findViewById(R.id.ImageView01);        
        imageTouchView = (ImageViewTouchBase)findViewById(R.id.image);
    	imageTouchView.setImageTouchListener(mControlListener);
        topBar = (MediaTopBar)findViewById(R.id.topbar);
        mediaController = (MediaController)findViewById(R.id.controller);
        topBar.setPlayer(mPlayer);
        topBar.setListener(this);
        mediaController.setPlayer(mPlayer, false);     
        imageView.setOnClickListener(new MusicClickListener(this));     
        musicList = imageView;
        
        if (playbackListener==null) {
        	playbackListener = new PlayEventListener(this);
        }
        thumbSize = this.getResources().getDimensionPixelSize(R.dimen.playback_image_size);
    }
   
    @Override
    public void onRefresh() {
        topBar.refreshStatus(); 
        if (mServerPlaying) {
        	resetPlayback();
        } else {
            // -1 when the intent has no start_position. It becomes 0 before playing.
            mSelectedIndex = getIntent().getIntExtra("start_position", -1);
            // Plays when opened from an intent or when a background resume is accepted. Otherwise
            // it stops and returns early.
            if (mFromIntent || tryResumeFromBackground(mSelectedIndex, playlistState)) {
            	if (mSelectedIndex < 0) {
            		mSelectedIndex = 0;
                	}
                playIndex(mSelectedIndex);
            } else {
            	stopPlayer();
            	return;
            }
        }
        stopPlayer();
    }
    
    /**
     * Returns the type of media that this control displays.
     */
    @Override
    public int getMediaType() {
        return 3;
    }

    void onMusicListClick(View list) {
        playIndex(mSelectedIndex);
    }

    @Override
    protected boolean isPlaybackActive() {
    	return playlistState.selected;
    }
    
    @Override
    protected void initMediaType() {
    	this.mMediaType="Music";
    }
    
    @Override
    protected Bitmap getThumbnail(int index) {
    	Resources res = getResources();    	
    	Bitmap defaultThumb = ((BitmapDrawable)res.getDrawable(R.drawable.default_music_large)).getBitmap();
   	
    	Bitmap b = null;
    	// -100 requests the default artwork without reading mItems.
    	if (index==-100) {
    		b = defaultThumb;
    	} else {
    		MediaItem item = (MediaItem) mItems.get(index);
    		b = ThumbnailCache.loadThumbnail(this, item, mHandler, false);
    		
    		// A missing or placeholder thumbnail falls back to the default music image.
    		if (b==null || b.equals(PlaceholderBitmaps.defaultBitmap)) {
    			b = defaultThumb;
    		}
    	}
    	// Every result is scaled to a square of thumbSize, e.g. 138 by 138 before onCreate.
    	return scaleBitmap(b);
    }

	private Bitmap scaleBitmap(Bitmap bm) {
		return Bitmap.createScaledBitmap(bm, thumbSize, thumbSize, true);
	}
		
    /********************
     * Static Methods
     *******************/
    
    public static String getPlayingPath() {
    	// Returns null unless a playlist is selected and its position is inside the list.
    	if (playlistState.selected &&
                playlistState.position >= 0 &&
                playlistState.position < playlistState.items.size()) {
            return ((MediaItem) playlistState.items.get(playlistState.position)).getFullPath();
    	} else {
    		return null;
    	}
    }
    
    /**
     * Remove any references to the listener and the current playlist.
     */
    public static void stopPlayback() {
    	// Resets the shared playlist and detaches the listener. The broadcast lets the UI refresh
    	// and is skipped while appContext is null.
    	playlistState.items.clear();
    	playlistState.selected = false;
    	playlistState.position = 0;
        if (playbackListener != null) {
                AShareClient.removeListener(playbackListener);
        }

        Intent intent = new Intent("update_playing_button");
        if (MainActivity.appContext != null){
        	MainActivity.appContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Returns whether we have been playing a list from this activity.
     */
    public static boolean isPlaying() {
    	return playlistState.selected;
    }

    @Override
    protected void stopPlayer() {
    	stopPlayback();
    }
    
    @Override
    protected void startPlayer() {
    	playlistState.position = mPlayingIndex;
    	playlistState.selected = true;
    	// A shallow copy, so later changes to mItems do not alter the playlist.
    	playlistState.items = (ArrayList<MediaItem>)mItems.clone();
        if (playbackListener==null) {
            playbackListener = new PlayEventListener(this);
        }
        AShareClient.addListener(playbackListener);
    }

	@Override
	protected void onMediaEnded() {
		// If we are not currently playing a list, then take no action for now.
		if (!isPlaybackActive()) {
			return;
		}
		
		// Limit the position to a whole number.
		if (playlistState.position < 0) {
			playlistState.position = 0;
		}
				
		String path;
		
		// Based on the looping state, get the next position to play.
		int posToPlay = playlistState.position;
		// sRepeatMode 0 wraps from the last item to the first, and 2 stops after the last. Any other
		// value replays the current item if its file still exists. E.g. 3 items at position 2:
		// mode 0 gives 0 and mode 2 gives -1.
		if (sRepeatMode==0) {
			if (playlistState.position < playlistState.items.size() -1) {
				posToPlay = playlistState.position + 1;
			} else {
				posToPlay = 0;
			}
		} else if (sRepeatMode==2) {
			if (playlistState.position < playlistState.items.size() -1) {
				posToPlay = playlistState.position + 1;
			} else {
				posToPlay = -1;
			}
		} else {
			path = ((MediaItem) playlistState.items.get(posToPlay)).getFullPath();
			File f = new File(path);
			if (!f.exists()) {
				posToPlay = -1;
			}
		}

		// If the position is negative, we stop at the end.
		if (posToPlay < 0) {
			AShareClient.sendStop("Music");
			stopPlayer();
			return;
		}
		
		// Reads from a copy so its indexes stay fixed while missing files are removed from the
		// live playlist.
		ArrayList<MediaItem> items = (ArrayList<MediaItem>)playlistState.items.clone();
		path = items.get(posToPlay).getFullPath();
		File file = new File(path);
		while(!file.exists()&&posToPlay < items.size()){
			playlistState.items.remove(items.get(posToPlay));
			posToPlay ++;
			if (posToPlay < items.size()) {
				path = items.get(posToPlay).getFullPath();
				file = new File(path);
			}
		}
		if(posToPlay < items.size()){
		    playlistState.position = playlistState.items.indexOf(items.get(posToPlay));
			if (path!=null && path.startsWith("/")) {
		    	// A local path is served through the stream server: "http:/" + address +
		    	// "/sdcard/a.mp3".
		    	path = "http:/"+ StreamServer.getInstance().getServerAddress() + path;
		    }
		    AShareClient.playMusic(path, 0, null);
		} else {
			// No file from here to the end of the list exists, so playback stops.
			AShareClient.sendStop("Music");
			stopPlayer();
		}
	}
	
}
