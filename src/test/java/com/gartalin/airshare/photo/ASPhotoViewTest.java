/*
 * Drives the photo screen under Robolectric against a ShareReceiver from Loopback.connected, and
 * judges what the screen sends by the receiver's log lines and stored files. open shares three
 * solid-colour PNGs with SEND_MULTIPLE. touch builds multi-pointer MotionEvents at the view's
 * mid-height; swipe chains them into a right-to-left drag and keeps drawing frames until the
 * selection changes. key sends a press and a release. close tears down whatever screen a test left
 * in the field.
 */
package com.gartalin.airshare.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gartalin.airshare.Loopback;
import com.gartalin.airshare.R;
import com.gartalin.airshare.view.ImageViewTouchBase;
import com.gartalin.airshare.view.WmtGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import receiver.ShareReceiver;

/** The photo screen against the receiver stand-in, with three photos shared to it. */
@RunWith(RobolectricTestRunner.class)
public class ASPhotoViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ShareReceiver receiver;
	ActivityController<ASPhotoView> screen;
	ASPhotoView photos;
	ImageViewTouchBase image;
	/**
	 * Paths of p0.png to p2.png in order. The receiver keeps received files under their FileName,
	 * so receiver.file and the log matches use these strings.
	 */
	String[] paths = new String[3];

	/** Connects a fresh stand-in and shares three 400x300 PNGs of other colours with SEND_MULTIPLE. */
	void open() throws Exception {
		receiver = Loopback.connected();
		ArrayList<Uri> uris = new ArrayList<>();
		// Opaque red, green and blue in ARGB, so the three files differ in their bytes.
		int[] colours = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int i = 0; i < 3; i++) {
			File f = tmp.newFile("p" + i + ".png");
			Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			b.eraseColor(colours[i]);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths[i] = f.getPath();
			uris.add(Uri.fromFile(f));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
				.setClass(RuntimeEnvironment.getApplication(), ASPhotoView.class)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// setup() lays the views out, so image has a height before touch reads it.
		screen = Robolectric.buildActivity(ASPhotoView.class, intent).setup();
		photos = screen.get();
		image = photos.findViewById(R.id.image);
	}

	@After
	public void close() {
		// screen is null when open failed before building it, or when a test has already destroyed
		// it itself.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/** Waits, running the main looper, until a log line of the stand-in contains all the parts. */
	void await(String... parts) {
		// On failure, the message lists the whole log so the missing line can be seen.
		assertTrue(String.join(" ", parts) + " in " + receiver.log(), Loopback.waitUntil(() -> {
			for (String line : receiver.log()) {
				boolean all = true;
				for (String p : parts) {
					// &= keeps all false once any part is missing. Every part must be in the same
					// line; parts spread over several lines don't match.
					all &= line.contains(p);
				}
				if (all) {
					return true;
				}
			}
			return false;
		}, 10000));
	}

	/** Sends the pointers' moves to the image view as one gesture step. */
	void touch(long down, int action, float... xs) {
		int n = xs.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			// Every pointer sits at the view's vertical middle, so fingers differ only in x.
			coords[i].y = image.getHeight() / 2f;
		}
		// Moving the clock 20 ms first gives each step of a gesture a later event time than the
		// last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Every step shares the same down time. The trailing arguments are meta state 0, button
		// state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
		image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A finger drags right to left; the view then flings frame by frame as it is drawn. */
	void swipe() {
		long down = SystemClock.uptimeMillis();
		// The finger goes down at x 250, moves in two 100 px steps 20 ms apart, and lifts at 50.
		touch(down, MotionEvent.ACTION_DOWN, 250);
		touch(down, MotionEvent.ACTION_MOVE, 150);
		touch(down, MotionEvent.ACTION_MOVE, 50);
		touch(down, MotionEvent.ACTION_UP, 50);
		Canvas canvas = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
		// The selection before the swipe. The wait ends once mSelectedIndex differs from it, and
		// fails after 5000 ms.
		int from = photos.mSelectedIndex;
		assertTrue(Loopback.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			image.draw(canvas);
			return photos.mSelectedIndex != from;
		}, 5000));
	}

	@Test
	public void firstPhotoSentThenSwipeAndSlideshowShowTheNext() throws Exception {
		open();
		assertTrue(Loopback.waitUntil(() -> receiver.file(paths[0]) != null, 10000));
		// The bytes the receiver stored must equal the file on disk exactly.
		assertArrayEquals(Files.readAllBytes(new File(paths[0]).toPath()), receiver.file(paths[0]));
		// The next photo goes ahead to the receiver's cache; the swipe then has it shown.
		assertTrue(Loopback.waitUntil(() -> receiver.file(paths[1]) != null, 10000));
		swipe();
		await("ACTION ShowCache Type:Photo FileName:" + paths[1]);

		// The click on act_ico is expected to start the slideshow, as isShowing checks. Three
		// seconds of looper time then let it move on to the third photo.
		photos.findViewById(R.id.act_ico).performClick();
		assertTrue(photos.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Sent as a file, or shown from the cache when its prefetch was still queued.
		await("Type:Photo FileName:" + paths[2] + " ", "Mode:Slideshow");
	}

	/** One photo viewed brings in its folder's strip: d-pad keys move along it, OK shows the photo once. */
	@Test
	public void stripKeysMoveAndOkShowsThePhoto() throws Exception {
		receiver = Loopback.connected();
		for (int i = 0; i < 3; i++) {
			File f = tmp.newFile("p" + i + ".png");
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths[i] = f.getPath();
		}
		// Only p0 is named here; the 40x30 files are left blank, since only their names matter.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(paths[0])),
				RuntimeEnvironment.getApplication(), ASPhotoView.class);
		screen = Robolectric.buildActivity(ASPhotoView.class, intent).setup();
		photos = screen.get();
		WmtGridView grid = photos.gridView;
		// Keys are only tried once all three files are in mItems and the grid has been laid out.
		assertTrue(Loopback.waitUntil(() -> photos.mItems.size() == 3 && grid.getWidth() > 0, 5000));
		await("Type:Photo FileName:" + paths[0]);

		// The strip is expected to ignore DPAD_UP and to take DPAD_DOWN, which moves to p1.
		// DPAD_CENTER then has p1 sent, and the selection must be index 1.
		assertFalse(key(grid, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_CENTER));
		await("Type:Photo FileName:" + paths[1]);
		assertEquals(1, photos.mSelectedIndex);

		// the strip's timer thread ends with the screen
		screen.pause().stop().destroy();
		// Cleared so that close does not tear down the destroyed screen a second time.
		screen = null;
		// java.util.Timer names its threads Timer-n and makes them non-daemon by default. The test
		// passes once no such thread is left within 2000 ms.
		assertTrue(Loopback.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Timer-") && !t.isDaemon()), 2000));
	}

	/** A key pressed and released on the view; true when its press was handled. */
	boolean key(View v, int code) {
		// Only the press's result is returned. idle() runs what the keys posted to the main looper
		// before the caller checks anything.
		boolean handled = v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	/** A pinch apart zooms the photo, and the receiver gets the new scale. */
	@Test
	public void zoomSendsTheTransform() throws Exception {
		open();
		assertTrue(Loopback.waitUntil(() -> receiver.file(paths[0]) != null, 10000));
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, 60);
		// The second finger's index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT.
		// The fingers start at x 60 and 260, 200 px apart.
		touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
		// Each move spreads both fingers by d px. Their distance grows from 200 to 240, 280 and
		// then 320.
		for (int d = 20; d <= 60; d += 20) {
			touch(down, MotionEvent.ACTION_MOVE, 60 - d, 260 + d);
		}
		// This is a substring match, so any logged ScaleX whose text begins with 1.1 passes.
		await("ACTION UpdateMatrix Type:Photo ScaleX:1.1");
	}
}
