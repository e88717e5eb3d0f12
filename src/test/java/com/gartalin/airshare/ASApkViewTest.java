/*
 * Builds a real APK with the aapt tool from a minimal manifest and opens it in ASApkView through a
 * VIEW intent. It checks the label, package and permissions shown, and the send and open steps as
 * a ShareReceiver sees them. It also checks the error dialog for a file that is not an APK, closed
 * either by OK or by its timer.
 */
package com.gartalin.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receiver.ShareReceiver;

/** An APK opened by a VIEW intent is shown, sent to the receiver and opened there. */
@RunWith(RobolectricTestRunner.class)
public class ASApkViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static ASApkView open(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file),
				RuntimeEnvironment.getApplication(), ASApkView.class);
		// setup() runs the activity through create, start and resume, so the intent's file has
		// already been read when this returns.
		return Robolectric.buildActivity(ASApkView.class, intent).setup().get();
	}

	/** True when v or a view under it is a TextView showing text. */
	static boolean shows(View v, String text) {
		// Searches depth-first: v itself, then each child in order, stopping at the first match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void showsSendsAndOpensAnApk() throws Exception {
		File manifest = tmp.newFile("AndroidManifest.xml");
		Files.writeString(manifest.toPath(),
				"<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"org.example.demo\"><uses-sdk android:targetSdkVersion=\"16\"/>"
				+ "<uses-permission android:name=\"android.permission.CAMERA\"/>"
				+ "<application android:label=\"Demo\"/></manifest>");
		File apk = new File(tmp.newFolder("apk"), "demo.apk");
		// Needs aapt on the path and the framework resources it links against; -M names the
		// manifest and -F the output package.
		Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
				.inheritIO().start();
		// A non-zero exit means the APK was not built, and the test stops here.
		assertEquals(0, aapt.waitFor());
		ShareReceiver receiver = Loopback.connected();

		ASApkView view = open(apk);
		assertEquals("Demo", ((TextView) view.findViewById(R.id.label)).getText().toString());
		assertEquals("Package: org.example.demo",
				((TextView) view.findViewById(R.id.package_name)).getText().toString());
		// The permission appears as a TextView somewhere in the list, not at a fixed position.
		assertTrue(shows(view.findViewById(R.id.permission_list), "android.permission.CAMERA"));

		Button button = (Button) view.findViewById(R.id.send_button);
		assertEquals("Install and launch", button.getText().toString());
		button.performClick();
		// The FILE request names the APK's local path, and the bytes stored under that path must
		// equal the file's.
		assertNotNull(receiver.await("FILE Type:APK FileName:" + apk.getPath(), 10000));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), receiver.file(apk.getPath()));
		// The button text changes to Open once the transfer is done, and the second click then
		// asks the receiver to open the APK.
		assertTrue(Loopback.waitUntil(() -> "Open".equals(button.getText().toString()), 10000));
		button.performClick();
		assertNotNull(receiver.await("ACTION OpenFile Type:APK", 10000));
	}

	/** A text file given as APK: the error dialog, which OK or 5 s closes, leaving the screen. */
	private ASApkView textAsApk() throws Exception {
		File text = new File(tmp.newFolder("text"), "notes.apk");
		Files.writeString(text.toPath(), "plain text");
		ASApkView view = open(text);
		// The dialog is up and the activity is still running, so leaving waits for OK or the
		// timeout.
		assertTrue(view.dialog.isShowing());
		assertEquals("This file is not a valid APK.",
				((TextView) view.dialog.findViewById(R.id.message)).getText().toString());
		assertFalse(view.isFinishing());
		return view;
	}

	@Test
	public void okClosesTheErrorDialogAndLeaves() throws Exception {
		ASApkView view = textAsApk();
		view.dialog.findViewById(R.id.positive_btn).performClick();
		// Runs the main-looper work the click posted before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.dialog.isShowing());
		assertTrue(view.isFinishing());
	}

	@Test
	public void errorDialogClosesAfterFiveSeconds() throws Exception {
		ASApkView view = textAsApk();
		// Advances the looper clock by exactly five seconds, which must be enough for the dialog's
		// timer to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(view.dialog.isShowing());
		assertTrue(view.isFinishing());
	}
}
