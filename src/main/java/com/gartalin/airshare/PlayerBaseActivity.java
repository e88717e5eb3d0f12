/*
 * Sends items of a media list to the connected device and keeps the swipe view in step with that
 * playback. playIndex moves the selection, builds the path to send (local files go through
 * StreamServer), asks AShareClient to play music or video, and starts a poll chain by sending
 * message 0x64 to mHandler. showImageAt fills the swipe view with the selected thumbnail and its
 * two neighbours. updateThumbnailVisibility hides the still image while the selected index equals
 * the playing index. tryResumeFromBackground and resumeFromBackground attach the screen to a
 * session that is already running, and stopAndReset and stopAndResetPlayback end it.
 * mServerListener is registered with AShareClient only between onResume and onPause.
 */
package com.gartalin.airshare;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gartalin.airshare.view.ASTopbar;
import com.gartalin.airshare.view.ImageTouchListener;
import com.gartalin.airshare.view.ImageViewTouchBase;
import com.gartalin.airshare.view.MediaController;
import com.gartalin.airshare.view.MediaTopBar;
import com.gartalin.airshare2.AShareClient;

import java.util.ArrayList;

/**
 * Base for screens that send media to the connected device and show the selected item's thumbnail
 * with its neighbours; subclasses supply the player and the thumbnails.
 */
public abstract class PlayerBaseActivity extends BaseActivity{

	/**
	 * "Music" makes playIndex call playMusic, and any other value sends video. It is also the type
	 * passed to sendStop in onDestroy.
	 */
	protected  String mMediaType = "Video";
	protected  ImageViewTouchBase imageTouchView;
	protected ImageView imageView;
	protected MediaTopBar topBar;
	/**
	 * Set true by playIndex (only when a device is connected), resumeFromBackground and
	 * resetPlayback, and set false by stopAndReset.
	 */
	protected boolean mPlaybackStarted;
	boolean mRefreshEnabled = true;
	protected MediaController mediaController;
	
	/**
	 * Called from onCreate after the stream server is started, so mMediaType is set before any
	 * play request.
	 */
	abstract protected void initMediaType();
	/**
	 * The last path or URL sent or resumed; setCurrentPath also writes it and derives the title
	 * from it.
	 */
	protected String currentPath;
	protected static int sRepeatMode = 0;
	

	abstract protected void stopPlayer();
	abstract protected void startPlayer();
	abstract protected boolean isPlaybackActive();
	abstract protected void onMediaEnded();
	/**
	 * showImageAt passes only in-range indices, but resetPlayback passes -100.
	 */
	abstract protected Bitmap getThumbnail(int index);


	/**
	 * Added to AShareClient in onResume and removed in onPause, so device events reach this screen
	 * only while it is in the foreground.
	 */
	protected MediaReportListener mServerListener = new MediaReportListener(this);
	
	/**
	 * Message 0x64 drives the playing-info poll. It is removed in resumeFromBackground and
	 * resetPlayback before being sent again, and in stopAndReset and onPause.
	 */
	protected PlaybackHandler mHandler = new PlaybackHandler(this);
	/**
	 * onPause asks it whether local playback is running.
	 */
	protected PlaybackControl mPlayer = new PlaybackControl(this);
	protected ImageTouchListener mControlListener = new PagerNavListener(this);
	/**
	 * The still image is shown only while the selection differs from the playing item, and hidden
	 * when they match.
	 */
	protected void updateThumbnailVisibility() {
		if (mSelectedIndex != mPlayingIndex) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * An out-of-range index is logged and ignored. Visibility is checked before mSelectedIndex
	 * changes, so it uses the previous selection. At list ends the missing neighbour is set to
	 * null.
	 */
	protected void showImageAt(int index) {
		if (index >= mItems.size() || index < 0) {
			Log.w("MediaBaseActivity", "setImageBitmap indxe out of arrayindex");
			return;
		}
		updateThumbnailVisibility();
		topBar.setTitle(((MediaItem) mItems.get(index)).name);
		int size = mItems.size();
		mSelectedIndex = index;
		imageTouchView.setBitmap(getThumbnail(index), true);
		// For example, with 3 items and index 2 there is no right neighbour, so the right slot is
		// cleared and thumbnail 1 goes to the left slot.
		if (index + 1 < size) {
			imageTouchView.setRightBitmap(getThumbnail(index + 1));
		} else {
			imageTouchView.setRightBitmap(null);
		}

		if (index - 1 >= 0) {
			imageTouchView.setLeftBitmap(getThumbnail(index - 1));
		} else {
			imageTouchView.setLeftBitmap(null);
		}

	}

	/**
	 * The selection always moves. Playing state, the remote play request and the refresh poll
	 * happen only when a device is connected.
	 */
	protected void playIndex(int index) {
		if (index >= mItems.size() || index < 0) {
			Log.w("MediaBaseActivity", "startMediaPlay index out of array index");
			return;
		}
		mSelectedIndex = index;
		if (AShareClient.getConnectedDevice() != null) {
			mPlaybackStarted = true;
			mPlayingIndex = index;
			// Progress goes back to zero before the remote device reports any position.
			mediaController.updatePlayPauseIcon();
			mediaController.updatePosition(0, 0, true);
			String playpath = ((MediaItem) mItems.get(index)).getFullPath();
			// Absolute local paths are served through the in-app StreamServer; any other path is
			// sent unchanged.
			if (playpath != null && playpath.startsWith("/")) {
				currentPath = "http:/"
						+ StreamServer.getInstance().getServerAddress()
						+ playpath;
			} else {
				currentPath = playpath;
			}

			if ("Music".equals(mMediaType)) {
				AShareClient.playMusic(currentPath, 0, null);
			} else {
				// Video is always sent with rotation 0.
				int rotation = 0;
				AShareClient.playVideo(currentPath, rotation, null);
			}
			// Starts the playing-info poll that PlaybackHandler reschedules.
			mHandler.sendEmptyMessage(0x64);
		} else {
			Log.i("MediaBaseActivity", "Server is null , select a server!!");
		}
		// This runs with or without a device, so the thumbnail and title follow the selection even
		// when nothing is sent.
		showImageAt(index);
	}

	/**
	 * Returns false when the background session was resumed, and true when the caller should start
	 * new playback. Out-of-range indices always mean start new.
	 */
	protected boolean tryResumeFromBackground(int startIndex,
			ItemCollection bgInfo) {
		// When isPlaybackActive is false, every check below is skipped and the caller is told to
		// start new.
		if (isPlaybackActive()) {
			Log.i("MediaBaseActivity", "startNewFormBg startIndex = "
					+ startIndex + " bgInfo.position = " + bgInfo.position);
			// A negative start index means no item was chosen, so the background item is resumed
			// if its position is valid.
			if (startIndex < 0 && bgInfo.position >= 0 && bgInfo.position < bgInfo.items.size()) {
				Log.i("MediaBaseActivity",
						"startNewFormBg maybe resume from recents");
				resumeFromBackground(bgInfo);
				return false;
			}
			// This is reached with a negative startIndex only when the background position was out
			// of range, so that case also starts new.
			if (startIndex >= mItems.size() || startIndex < 0) {
				Log.w("MediaBaseActivity",
						"startNewFormBg startIndex out of arrayindex");
				return true;
			}

			// Past these checks both indices are in range. For example, startIndex 3 and
			// background position 1 that hold the same full path resume and return false, while
			// different paths start new.
			if (bgInfo.position >= bgInfo.items.size() || bgInfo.position < 0) {
				Log.w("MediaBaseActivity",
						"startNewFormBg sBgPlayPosition out of arrayindex");
				return true;
			}

			// The same full path in both lists counts as the same session.
			if (((MediaItem) mItems.get(startIndex)).getFullPath()
					.equals(((MediaItem) bgInfo.items.get(bgInfo.position)).getFullPath())) {
				Log.i("MediaBaseActivity",
						"startNewFormBg  maybe resume from AirShare MainActivity");
				resumeFromBackground(bgInfo);
				return false;
			}
		}
		Log.i("MediaBaseActivity", "startNewFormBg  start new ");
		return true;

	}

	/**
	 * Builds currentPath the same way playIndex does but sends no play request. It only rebuilds
	 * the UI around the item already playing and restarts the poll.
	 */
	private void resumeFromBackground(ItemCollection bgInfo) {
		Log.i("MediaBaseActivity",
				"resumeUiForBackgroud  replay the backgroud one");
		String path = ((MediaItem) bgInfo.items.get(bgInfo.position)).getFullPath();
		if (path != null && path.startsWith("/")) {
			currentPath = "http:/"
					+ StreamServer.getInstance().getServerAddress() + path;
		} else {
			currentPath = path;
		}
		mPlaybackStarted = true;
		// Both indices are set to the same value, so updateThumbnailVisibility hides the still
		// image.
		mSelectedIndex = mPlayingIndex = bgInfo.position;
		// The background list is adopted only when this screen has no items and was not started in
		// background mode; the clone keeps the two lists separate.
		if (mItems.isEmpty() && !mStartBackground)
			mItems = (ArrayList) bgInfo.items.clone();
		// If mItems was kept and is shorter than bgInfo.items, showImageAt logs and returns
		// without changing the view.
		showImageAt(mPlayingIndex);
		// This is needed again because showImageAt checks visibility before it updates
		// mSelectedIndex.
		updateThumbnailVisibility();
		mediaController.updatePlayPauseIcon();
		// Removing before sending keeps a single poll chain running.
		mHandler.removeMessages(0x64);
		mHandler.sendEmptyMessage(0x64);
	}

	/**
	 * Sets both indices to 0, which hides the still image. It shows getThumbnail(-100) with no
	 * neighbours, restarts polling and takes the title from ASTopbar.playInfo.playFile.
	 */
	protected void resetPlayback() {
		mPlayingIndex = 0;
		mSelectedIndex = 0;
		// getThumbnail gets a negative index here, so subclasses must accept indices outside the
		// list.
		Bitmap bitmap = getThumbnail(-100);
		imageTouchView.setBitmap(bitmap, true);
		imageTouchView.setLeftBitmap(null);
		imageTouchView.setRightBitmap(null);
		updateThumbnailVisibility();
		mPlaybackStarted = true;
		mediaController.updatePlayPauseIcon();
		mHandler.removeMessages(0x64);
		mHandler.sendEmptyMessage(0x64);
		// A null playFile leaves currentPath and the title unchanged.
		setCurrentPath(ASTopbar.playInfo.playFile);
	}
	
	
	/**
	 * The title is the text after the last '/', used only when at least two characters follow it.
	 * For example, "/a/bc" gives "bc", while "/a/b" leaves the title unchanged. A null path
	 * changes nothing.
	 */
	final void setCurrentPath(String path) {
		if (path != null) {
			currentPath = path;
			String str = this.currentPath;
			int nameIndex = str.lastIndexOf('/');
			if (nameIndex >= 0 && nameIndex + 1 < currentPath.length() - 1) {
				String subStr = currentPath.substring(nameIndex+1);
				topBar.setTitle(subStr);
			}
		}
	}
	

	/**
	 * Local state is reset before the device is disconnected.
	 */
	final void stopAndResetPlayback() {
		stopAndReset();
		AShareClient.disconnect();
	}
	
	
	/**
	 * mPlayingIndex -1 matches no item, so the thumbnail shows again and polling stops.
	 */
	protected void stopAndReset() {
		mPlaybackStarted = false;
		mPlayingIndex = -1;
		updateThumbnailVisibility();
		mediaController.updatePlayPauseIcon();
		mediaController.updatePosition(0, 0, true);
		mHandler.removeMessages(0x64);
	}


	/**
	 * For intent launches, replays the first old item at its position in the merged list; the last
	 * match wins and the index falls back to 0. oldList must not be empty.
	 */
	@Override
	public void onListUpdated(ArrayList oldList,
			ArrayList newList) {
		if (mFromIntent) {
			String filePath = ((MediaItem) oldList.get(0)).getFullPath();
			int index = 0;
			for (MediaItem item : (ArrayList<MediaItem>) newList) {
				if (filePath.equals(item.getFullPath())) {
					index = newList.indexOf(item);
				}
			}
			mSelectedIndex = index;
			// playIndex also moves the selection and redraws the thumbnails, even when no device
			// is connected.
			playIndex(mSelectedIndex);
		} else if(mStartBackground){
			// The selection is kept as it is and only the thumbnails and title are redrawn from
			// the new list. An index past the new list's end is logged and ignored.
			showImageAt(mSelectedIndex);
		} 
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// StreamServer.start ignores repeat calls, so recreating the activity is harmless.
		startStreamServer();
		// super.onCreate runs first, so any setup in BaseActivity happens before the media type is
		// chosen.
		initMediaType();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeListener in onPause, so the listener is registered at most once while
		// the screen is resumed.
		AShareClient.addListener(mServerListener);

	}



	@Override
	protected void onPause() {
		super.onPause();
		AShareClient.removeListener(mServerListener);
		// A local player that is playing keeps running when playback is not on the server;
		// otherwise it is stopped. Polling stops either way.
		if (mPlayer.isPlaying() && !mServerPlaying) 
			startPlayer();
		else
			stopPlayer();
		mHandler.removeMessages(0x64);

	}

	private void startStreamServer() {
		StreamServer.getInstance().start();
	}
	

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied before the player is stopped.
		mItems.clear();
		// Local stop and the remote stop are sent only when isPlaybackActive is false; the stop is
		// skipped for server playback.
		if(!isPlaybackActive())
		{
			stopPlayer();
			if(!mServerPlaying)
				AShareClient.sendStop(mMediaType);
		}
	}

	
}
