/*
 * Starts a ShareReceiver on loopback, builds the launcher activity under Robolectric, waits, then
 * draws the window's decor view into a bitmap and saves it as a PNG. The receiver is stopped last
 * so its sockets and threads end with the run.
 */
package com.gartalin.airshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import receiver.ShareReceiver;

/**
 * The README's start: Robolectric hosts the launcher with the receiver stand-in on loopback and
 * writes the screen it shows to target/main.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShareReceiver receiver = new ShareReceiver("Living room").start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The condition is never true, so this can only end on its 1500 ms timeout. That leaves
		// time for three of the receiver's 500 ms announcements before the screen is drawn.
		Loopback.waitUntil(() -> false, 1500);
		View root = activity.getWindow().getDecorView();
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// has a size here. A width or height of zero would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		receiver.stop();
	}
}
