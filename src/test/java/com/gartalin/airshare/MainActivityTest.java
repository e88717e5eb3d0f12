package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartalin.aircontrol.AirControlActivity;
import com.gartalin.airshare.media.MediaDirScanner;
import com.gartalin.airshare.view.StyledDialog;
import com.gartalin.airshare2.AShareClient;
import com.gartalin.airshare2.ServiceInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import receiver.ShareReceiver;

/** The launcher: browsing local media, the device picker, the top bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** Two videos and a song in the test's external storage, then the launcher. */
	@Before
	public void start() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		for (String name : new String[] { "Movies/a.mp4", "Movies/b.mp4", "Music/c.mp3" }) {
			File f = new File(root, name);
			// Creates the Movies and Music folders the media scan is to find.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[10]);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/**
	 * Renders every adapter row and reads its title, so the result is what the grid would show.
	 */
	List<String> titles() {
		List<String> titles = new ArrayList<>();
		ListAdapter a = activity.fileGrid.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, activity.fileGrid);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	void click(String title) {
		int i = titles().indexOf(title);
		assertTrue(title + " in " + titles(), i >= 0);
		// The grid's item click gets the row position; no view is passed.
		activity.fileGrid.performItemClick(null, i, i);
	}

	String nextScreen() {
		// Takes the next queued Intent, so each call consumes one started screen.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The list of the popup window shown last. */
	ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Waits for cond while the clock moves on, so the top bar's 2.5 s status query runs. */
	boolean polled(BooleanSupplier cond) {
		return Loopback.waitUntil(() -> {
			// Each round moves the clock 500 ms, so about five rounds pass one 2.5 s status
			// period.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return cond.getAsBoolean();
		}, 10000);
	}

	@Test
	public void menuCategoryFolderFileAndBack() {
		assertEquals(Arrays.asList("Video", "Music", "Photos", "APK", "Documents", "Remote apps", "Remote control"),
				titles());
		click("Remote apps");
		assertEquals(ASAppView.class.getName(), nextScreen());
		click("Remote control");
		assertEquals(AirControlActivity.class.getName(), nextScreen());

		// The media folders are scanned asynchronously; the test waits until both lists it reads
		// from are filled.
		assertTrue(Loopback.waitUntil(
				() -> !MediaDirScanner.getDirs(1).isEmpty() && !MediaDirScanner.getDirs(3).isEmpty(), 10000));
		click("Video");
		assertEquals(Arrays.asList("Movies"), titles());
		click("Movies");
		// Opening a folder starts a scan whose results come later, so the list is awaited.
		assertTrue(Loopback.waitUntil(() -> titles().size() == 2, 10000));
		assertEquals(Arrays.asList("a.mp4", "b.mp4"), titles());
		click("b.mp4");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ASVideoView.class.getName(), started.getComponent().getClassName());
		// The clicked file's index in the folder's list, with a.mp4 at 0.
		assertEquals(1, started.getIntExtra("start_position", -1));
		// The playlist is handed over through a static cache, not the Intent; index 1 is b.mp4.
		assertEquals("b.mp4", ((MediaItem) ThumbnailCache.sPlaylistCache.get(1)).name);

		activity.onBackPressed();
		// Back steps out one level at a time: the folder list, then the seven-entry menu, then the
		// activity finishes.
		assertEquals(Arrays.asList("Movies"), titles());
		activity.onBackPressed();
		assertEquals(7, titles().size());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickerConnectsAndNetworkLossDisconnects() {
		View status = activity.findViewById(R.id.main_status_icon);
		// With no device the picker has one row saying so, and picking it does nothing.
		AShareClient.setEnabled(false);
		status.performClick();
		ListView list = popupList();
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
		assertEquals("No device found", name.getText().toString());
		list.performItemClick(null, 0, 0);
		assertNull(AShareClient.getSessionDevice());

		ShareReceiver r = Loopback.receiver();
		status.performClick();
		list = popupList();
		// The row is found by service id rather than assumed to be first.
		int pos = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (r.id().equals(((ServiceInfo) list.getAdapter().getItem(i)).serviceId)) {
				pos = i;
			}
		}
		name = (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.name);
		assertEquals("Receiver", name.getText().toString());
		list.performItemClick(null, pos, pos);
		// The status icon is selected while a device is connected.
		assertTrue(Loopback.waitUntil(() -> AShareClient.getConnectedDevice() != null && status.isSelected(), 10000));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast is how a lost Wi-Fi reaches the app;
		// the session must then end.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Loopback.waitUntil(() -> AShareClient.getConnectedDevice() == null && !status.isSelected(), 10000));
	}

	@Test
	public void optionsRemoteUpdateAndSettings() {
		ShareReceiver r = Loopback.connected();
		r.apkVersion = 2;
		View options = activity.findViewById(R.id.main_options_button);
		options.performClick();
		popupList().performItemClick(null, 0, 0);
		assertEquals(AirControlActivity.class.getName(), nextScreen());

		// The update check answers on the next status the receiver sends.
		options.performClick();
		popupList().performItemClick(null, 1, 1);
		assertTrue(polled(() -> ShadowDialog.getLatestDialog() instanceof StyledDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1", web.getDataString());

		options.performClick();
		popupList().performItemClick(null, 2, 2);
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		// The settings dialog's view is the auto-start check box itself.
		CheckBox autoStart = (CheckBox) shadowOf(settings).getView();
		autoStart.setChecked(true);
		settings.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs anything the click posted before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.prefs.getBoolean("key_auto_start", false));
	}

	@Test
	public void playButtonReturnsToReceiverPlayback() {
		Loopback.connected();
		View play = activity.findViewById(R.id.play_button);
		assertEquals(View.GONE, play.getVisibility());
		// Starts playback on the receiver from outside the screens; the launcher learns of it only
		// through its status query.
		AShareClient.playVideo("movie.mp4", 0, null);
		assertTrue(polled(() -> play.getVisibility() == View.VISIBLE));
		play.performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(ASVideoView.class.getName(), player.getComponent().getClassName());
		// The player is opened with server_playing set, rather than with a file to play.
		assertTrue(player.getBooleanExtra("server_playing", false));
	}
}
