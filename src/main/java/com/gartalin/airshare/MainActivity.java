/*
 * Sets up the launcher in onCreate. It initialises the shared thumbnail cache and AShareClient and
 * registers app-list, media-scan, connectivity and play-button listeners; onDestroy undoes each of
 * these. navLevel and category drive gridAdapter.setMode, and openDirectory starts a scan for the
 * folder's files. openMedia copies items into the shared playlist before starting the matching
 * viewer. Static fields expose the application context, foreground state and a deferred app-list
 * fetch to other classes.
 */
package com.gartalin.airshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.gartalin.aircontrol.AirControlActivity;
import com.gartalin.airshare.media.MediaDirScanner;
import com.gartalin.airshare.photo.ASPhotoView;
import com.gartalin.airshare.view.ASTopbar;
import com.gartalin.airshare.view.ActionCallback;
import com.gartalin.airshare2.AShareClient;
import com.gartalin.airshare2.NetworkDetector;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The launcher: a grid that browses the menu (level 0), the folders of a category (level 1) and
 * the files of a folder (level 2), under a top bar with the device status and options.
 */
public class MainActivity extends Activity implements ActionCallback {

	/**
	 * Set in onCreate from getApplicationContext, so holding it statically does not keep this
	 * activity alive.
	 */
	public static Context appContext;
	/**
	 * One updater shared by all instances. It is created at class load and added to AShareClient
	 * in onCreate.
	 */
	public static AppListUpdater appListUpdater = new AppListUpdater();
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean sInForeground = false;
	/**
	 * onResume consumes and clears this flag, then fetches the app list if a device is connected.
	 */
	public static boolean pendingAppListFetch = false;

	/**
	 * 0 is the menu, 1 the folders of category and 2 the files of a folder; Back lowers it by one.
	 */
	int navLevel = 0;
	/**
	 * Uses menu numbering; fileType converts it before scanning or showing.
	 */
	int category = 0;
	LinkedList dirs = new LinkedList();
	/**
	 * openDirectory replaces this list with a new one, so a list handed out earlier stays intact.
	 */
	ArrayList items = new ArrayList();
	String currentPath = "";
	FileScanCallback fileBrowser;
	FileGridView fileGrid;
	FileListAdapter gridAdapter;
	ASTopbar topBar;
	SharedPreferences prefs;
	boolean wifiConnected;

	private FileListListener scanListener = new FileListListener(this);
	private ConnectivityListener connectivityListener = new ConnectivityListener(this);

	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			topBar.updatePlayButton();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The cache and client are set up before the views and scans below are created.
		ThumbnailCache.init(this);
		AShareClient.init(this);
		AShareClient.addListener(appListUpdater);

		setContentView(R.layout.main);
		topBar = (ASTopbar) findViewById(R.id.topbar);
		topBar.setActivity(this);
		topBar.setListener(this);

		fileBrowser = new FileScanCallback(this);
		fileGrid = (FileGridView) findViewById(R.id.filegrid);
		gridAdapter = new FileListAdapter(this);
		fileGrid.setOnItemClickListener(new MainItemClickListener(this));
		fileGrid.setAdapter(gridAdapter);

		MediaDirScanner.addListener(scanListener);
		// The listener is added before the scan starts, so the first results reach this activity.
		MediaDirScanner.startScan(true);

		// Read once here; later changes arrive through connectivityListener.
		wifiConnected = NetworkDetector.isNetworkConnected(this);
		NetworkDetector.registerCallback(this, connectivityListener);

		IntentFilter filter = new IntentFilter("update_playing_button");
		// Receivers of app broadcasts must say they are not exported from Android 13 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(playReceiver, filter);
		}

		// Shows the menu, level 0, on start.
		updateNavigation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sInForeground = true;
		// The play state may have changed while paused, so the button is refreshed on return.
		topBar.updatePlayButton();
		// The app list could not be fetched while in the background; fetch it now if connected.
		if (pendingAppListFetch) {
			pendingAppListFetch = false;
			if (AShareClient.getConnectedDevice() != null) {
				AShareClient.getAppInfos();
			}
		}
	}

	@Override
	protected void onPause() {
		sInForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes each registration made in onCreate, so the static AShareClient, NetworkDetector
		// and MediaDirScanner keep no reference to the destroyed activity.
		unregisterReceiver(playReceiver);
		NetworkDetector.unregisterCallback(this, connectivityListener);
		MediaDirScanner.removeListener(scanListener);
		fileBrowser.onDestroy();
		AShareClient.removeListener(appListUpdater);
		ThumbnailCache.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Steps up one level; at the menu the activity leaves.
		if (navLevel > 0) {
			navLevel--;
			updateNavigation();
		} else {
			super.onBackPressed();
		}
	}

	// Menu numbering (1 video, 2 photo) to file type (1 photo, 2 video); 3 to 5 are the same.
	private int fileType() {
		switch (category) {
		case 1:
			return 2;
		case 2:
			return 1;
		default:
			return category;
		}
	}

	/**
	 * For example, level 1 with category 1 (video) passes mode 1 and file type 2.
	 */
	void updateNavigation() {
		gridAdapter.setMode(navLevel, fileType());
	}

	void openDirectory(String path) {
		currentPath = path;
		// Reset before scanning, so files of the previous folder are not kept.
		items = new ArrayList();
		fileBrowser.scanDirectory(path, fileType());
	}

	/**
	 * Starts the screen of fileType on the files shown, at position.
	 */
	void openMedia(int fileType, int position) {
		// Holding sLock across clear and addAll keeps any reader that also locks sLock from seeing
		// a half-filled playlist.
		synchronized (ThumbnailCache.sLock) {
			ThumbnailCache.sPlaylistCache.clear();
			ThumbnailCache.sPlaylistCache.addAll(items);
		}
		// Types 5 and 6 share the document viewer. Any other type, such as 0, starts nothing.
		Class screen = null;
		switch (fileType) {
		case 1:
			screen = ASPhotoView.class;
			break;
		case 2:
			screen = ASVideoView.class;
			break;
		case 3:
			screen = ASMusicView.class;
			break;
		case 4:
			screen = ASApkView.class;
			break;
		case 5:
		case 6:
			screen = ASDocumentView.class;
			break;
		}
		if (screen != null) {
			Intent intent = new Intent(this, screen);
			// The viewer reads start_position to select that index of the shared playlist.
			intent.putExtra("start_position", position);
			startActivity(intent);
		}
	}

	void startAppView() {
		startActivity(new Intent(this, ASAppView.class));
	}

	void startAirControl() {
		startActivity(new Intent(this, AirControlActivity.class));
	}

	// The top bar's close button.
	@Override
	public void onClose() {
		finish();
	}

	// The top bar's settings item.
	@Override
	public void onOpenSettings() {
		// The checkbox starts from the stored key_auto_start value, false if none is stored. Only
		// OK hands the box to AutoStartListener, so dismissing the dialog leaves the preference as
		// it was.
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(R.string.auto_start);
		checkBox.setChecked(prefs.getBoolean("key_auto_start", false));
		new AlertDialog.Builder(this).setTitle(R.string.AirshareSetting).setView(checkBox)
				.setPositiveButton(android.R.string.ok, new AutoStartListener(this, checkBox))
				.show();
	}
}
