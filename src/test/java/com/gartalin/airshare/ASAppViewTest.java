/*
 * Opens MainActivity with a connected ShareReceiver and waits for the static ASAppView.pathList to
 * hold the receiver's three apps. It then shows ASAppView and checks its grid through a removal
 * and a launch.
 */
package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import receiver.ShareReceiver;

/** The receiver's apps: listed from its AppAdd messages, kept in step, launched by a tap. */
@RunWith(RobolectricTestRunner.class)
public class ASAppViewTest {
	ActivityController<MainActivity> main;
	ActivityController<ASAppView> screen;

	@After
	public void close() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** The names the grid shows, in order. */
	String names(ASAppView apps) {
		// A fixed 480x800 measure and layout make the GridView create its child views, which the
		// loop then reads.
		apps.fileGrid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		apps.fileGrid.layout(0, 0, 480, 800);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < apps.fileGrid.getChildCount(); i++) {
			s.append(((TextView) apps.fileGrid.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void listsReceiverAppsDropsRemovedAndLaunchesTapped() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ShareReceiver receiver = Loopback.connected();
		// Apps arrive asynchronously, so the list is polled instead of checked once.
		assertTrue(Loopback.waitUntil(() -> ASAppView.pathList.size() == 3, 10000));
		screen = Robolectric.buildActivity(ASAppView.class).setup();
		ASAppView apps = screen.get();
		assertEquals("Browser;Gallery;Settings;", names(apps));

		// The screen already open must drop the removed app without being reopened.
		receiver.removeApp("org.example.gallery");
		assertTrue(Loopback.waitUntil(() -> ASAppView.pathList.size() == 2, 10000));
		assertEquals("Browser;Settings;", names(apps));

		View settings = apps.fileGrid.getChildAt(1);
		// Index 1 is Settings after Gallery's removal. The receiver's log becomes the failure
		// message if no launch request arrives.
		apps.fileGrid.performItemClick(settings, 1, 1);
		assertNotNull(receiver.log().toString(),
				receiver.await("APPS Play PackageName:org.example.settings ActivityName:org.example.settings.Settings", 10000));
	}
}
