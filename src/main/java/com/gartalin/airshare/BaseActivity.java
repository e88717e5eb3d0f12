/*
 * Base activity that gets its media items from a view or send intent, from the shared playlist
 * cache, or leaves them empty while the server is playing. An intent launch not flagged
 * start_background starts ThumbnailCache and AShareClient once per instance and registers a
 * connectivity listener. For a single local file, the activity scans the file's folder and merges
 * the results through PlaylistMergeCallback. onDestroy releases that scan and returns the
 * ThumbnailCache reference taken at start.
 */
package com.gartalin.airshare;

import android.content.Intent;
import android.os.Bundle;

import com.gartalin.airshare2.NetworkCallback;
import com.gartalin.airshare2.NetworkDetector;
import com.gartalin.airshare2.AShareClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

abstract public class BaseActivity extends AboutActivity {
	public abstract int getMediaType();

	public ArrayList mItems = new ArrayList();
	public int mSelectedIndex;
	protected boolean mFromIntent = false;
	
	private boolean mServicesStarted = false;

	boolean mNetworkConnected;
	
	//Called on resume, for views to override
	public void onRefresh() {
	}
	
	protected boolean mStartBackground = false;
	protected boolean mServerPlaying = false;
	protected int mStartIndex;
	public int mPlayingIndex = -1;
	
	private NetworkCallback mConnectivityListener = new MediaConnectivityListener(this);
	
	protected FileScanner mPendingMerge;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleIntent(getIntent());
		
		// mServicesStarted makes init happen once per instance, matching the single
		// ThumbnailCache.release in onDestroy.
		if (mFromIntent && !mServicesStarted) {
			ThumbnailCache.init(this);
			AShareClient.init(this);
			mServicesStarted = true;
		}

		if (mFromIntent) {
			NetworkDetector.registerCallback(getApplicationContext(), mConnectivityListener);
		}
	}
	
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)
				|| Intent.ACTION_SEND.equals(action) ||
				  Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			mItems = AppUtils.getItemsFromIntent(this, intent);
			if (mItems == null || mItems.size() == 0){
				finish();
				return;
			}
			int filetype = toFileType(getMediaType());
			// A known media type overrides every item's file type unless the first item has type
			// 6; e.g. media type 2 sets all items to 2.
			if (filetype != 0 && ((MediaItem) mItems.get(0)).fileType != 6) {
				for (Iterator i = mItems.iterator(); i.hasNext(); ) {
					MediaItem m = (MediaItem)i.next();
					m.fileType = filetype;
				}
			}
			
			mStartBackground = intent.getBooleanExtra("start_background", false);
			if (mStartBackground == false) {
				mFromIntent = true;
			} else {
				mFromIntent = false;
			}
			// Only a single absolute path triggers a scan of its parent folder for the items
			// beside it.
			if (mItems.size() == 1 && ((MediaItem) mItems.get(0)).getFullPath().startsWith("/")) {
				File f = new File(((MediaItem) mItems.get(0)).getFullPath());
				// A scan left from an earlier intent is released first.
				if (mPendingMerge != null)
					mPendingMerge.onDestroy();
				mPendingMerge = new PlaylistMergeCallback(this);
				mPendingMerge.scanDirectory(f.getParent(), getMediaType());
			}
		} else {
			boolean playOnServer = intent.getBooleanExtra("server_playing", false);
			if (playOnServer) {
				mItems.clear();
				mServerPlaying = true;
				mFromIntent = false;
			} else {
				// A shallow copy taken under sLock: later changes to the cache list do not affect
				// mItems, but the MediaItem objects are shared.
				synchronized (ThumbnailCache.sLock) {
					mItems = (ArrayList) ThumbnailCache.sPlaylistCache.clone();
				}
				mFromIntent = false;
			}
		}
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
		if (mFromIntent && !mServicesStarted) {
			ThumbnailCache.init(this);
			AShareClient.init(this);
			mServicesStarted = true;
		}
	}
	
	protected void onResume() {
		super.onResume();
		onRefresh();
	}
	
	/**
	 * Media types 1 to 5 map to the same file type; anything else gives 0, which leaves the item
	 * types unchanged.
	 */
	public int toFileType(int mediatype) {
		switch (mediatype) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		default:
			break;
		}
		return 0;
	}

	public void onListUpdated(ArrayList oldList, ArrayList newList) {		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		if (mPendingMerge != null) {
			mPendingMerge.onDestroy();
			mPendingMerge = null;
		}
		
		if (mServicesStarted) {
			ThumbnailCache.release();
		}
		NetworkDetector.unregisterCallback(getApplicationContext(), mConnectivityListener);
	}
}
