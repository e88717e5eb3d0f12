/*
 * Plays a video list on a remote receiver and keeps the playlist in static state that outlives the
 * activity. startPlayer snapshots the current items and index into playlistState and registers a
 * shared PlayEventListener with AShareClient. stopPlayback clears that state, removes the listener
 * and broadcasts "update_playing_button". When a video ends, onMediaEnded skips missing files,
 * streams local paths through StreamServer, or sends a stop at the end of the list. getPlayingPath
 * and isPlaying expose the state to other classes.
 */
package com.gartalin.airshare;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;

import com.gartalin.airshare.view.ImageViewTouchBase;
import com.gartalin.airshare.view.MediaController;
import com.gartalin.airshare.view.MediaTopBar;
import com.gartalin.airshare2.AShareClient;

import java.io.File;
import java.util.ArrayList;

public class ASVideoView extends PlayerBaseActivity {

    /**
     * Created once and reused by every later instance, so it stays bound to the first activity
     * that made it.
     */
    private static PlayEventListener playbackListener;
    private static ItemCollection playlistState = new ItemCollection();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();    
        // The thumbnail cache size is set to the screen's pixel count, e.g. 480 by 800 gives
        // 384000.
        ThumbnailCache.sCacheSize = width*height;
        setContentView(R.layout.asvideoview);     
        imageView = (ImageView)findViewById(R.id.ImageView01);        
        imageTouchView = (ImageViewTouchBase)findViewById(R.id.image);
    	imageTouchView.setImageTouchListener(mControlListener);
        topBar = (MediaTopBar)findViewById(R.id.topbar);
        mediaController = (MediaController)findViewById(R.id.controller);
        topBar.setPlayer(mPlayer);
        topBar.setListener(this);
        mediaController.setPlayer(mPlayer, true);     
        imageView.setOnClickListener(new VideoClickListener(this));     
        
        if (playbackListener==null) {
        	playbackListener = new PlayEventListener(this);
        }
    }
    
    @Override
    public void onRefresh() {
        topBar.refreshStatus();
        if (mServerPlaying) {
        	resetPlayback();
        } else {
            // Without a start_position extra the index is -1, which is clamped to 0 before
            // playing.
            mSelectedIndex = getIntent().getIntExtra("start_position", -1);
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
        return 2;
    }
    
    /**
     * Index -100 asks for the default movie image. Otherwise the item's icon is loaded, and a null
     * result or the shared placeholder bitmap also falls back to the default. The bitmap is
     * returned at its own size.
     */
    @Override
    protected Bitmap getThumbnail(int index) {
    	Resources res = getResources();
    	Bitmap defaultThumb = ((BitmapDrawable)res.getDrawable(R.drawable.default_movie_large)).getBitmap();
    	Bitmap b = defaultThumb;
    	if (index!=-100) {
    		MediaItem item = (MediaItem) mItems.get(index);
    		b = ThumbnailCache.loadIcon(this, item, mHandler);

    		if (b==null || b.equals(PlaceholderBitmaps.defaultBitmap)) {
    			b = defaultThumb;
    		}
    	}
    	return b;
    }
    
    @Override
    protected boolean isPlaybackActive() {
    	return playlistState.selected;
    }
    
    @Override
    protected void initMediaType() {
    	this.mMediaType="Video";
    }
    
    /********************
     * Static Methods
     *******************/

    public static String getPlayingPath() {
    	// Returns a path only while a list is selected and the stored position lies within it;
    	// otherwise null.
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
    	playlistState.selected = false;
    	playlistState.items.clear();
    	playlistState.position = 0;
        if (playbackListener != null) {
                AShareClient.removeListener(playbackListener);
        }

        // Sent so other screens can refresh their play button; skipped when
        // MainActivity.appContext is null.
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
    	// A shallow copy, so later changes to mItems do not alter the running playlist.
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
		
		// Get the next position to play.
		int posToPlay = playlistState.position;

		// Only a position before the last item has a successor; at the last item, or with an empty
		// list, playback stops.
		if (playlistState.position < playlistState.items.size() -1) {
			posToPlay = playlistState.position + 1;
			// The loop walks this copy while removing missing files from the live list, so indices
			// into the copy stay fixed. E.g. with items a, b, c at position 0 and b missing, b is
			// dropped and c plays. The stored position becomes 1, c's index in the shortened list.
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
			
			// Running past the end of the copy means no later file exists, so playback stops.
			if(posToPlay < items.size()){
			    playlistState.position = playlistState.items.indexOf(items.get(posToPlay));
			    // Local absolute paths are rewritten to a URL on the local stream server so the
			    // receiver can fetch them.
			    if (path!=null && path.startsWith("/")) {
			    	path = "http:/"+ StreamServer.getInstance().getServerAddress() + path;
			    }
			    AShareClient.playVideo(path, 0, null);
			}
			else{
				AShareClient.sendStop("Video");
				stopPlayer();
			}
		}else{
			// End of the list: stop playback
			AShareClient.sendStop("Video");
			stopPlayer();
		}
	}
    
}
