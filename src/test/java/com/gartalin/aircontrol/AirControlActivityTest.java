/*
 * Drives AirControlActivity under Robolectric against a ControlReceiver on the local host, and
 * checks what arrived by reading the receiver's text log. Each test opens the screen, connected or
 * not, and acts through synthetic touches, menu clicks and sensor events. It then waits with a
 * timeout on the log or on view state, because delivery is asynchronous. The activity's connection
 * and AShareClient are static, so tearDown drops both and stops the receiver after every test.
 */
package com.gartalin.aircontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Selection;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gartalin.airshare.Loopback;
import com.gartalin.airshare2.AShareClient;
import com.gartalin.airshare2.ServiceInfo;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import receiver.ControlReceiver;

/** The remote-control screen driving the control stand-in over TCP on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AirControlActivityTest {
	ControlReceiver control;
	ActivityController<AirControlActivity> controller;
	AirControlActivity activity;

	@Before
	public void setUp() throws IOException {
		// A fresh receiver for each test, reporting a 1280x720 screen in its handshake reply.
		control = new ControlReceiver(1280, 720).start();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		AirControlActivity.disconnect();
		AShareClient.disconnect();
		control.stop();
	}

	private void open() {
		controller = Robolectric.buildActivity(AirControlActivity.class).setup();
		activity = controller.get();
	}

	/** Opened while the share client is connected, then waits for the controls to come up. */
	private void openConnected() {
		Loopback.connected();
		open();
		assertTrue(Loopback.waitUntil(() -> key().isEnabled(), 5000));
	}

	private View key() {
		return activity.findViewById(R.id.keyDown);
	}

	/** Sends a touch at the view's (x, y) through the window, as the finger would. */
	private void touch(View v, int action, float x, float y, long downTime) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// getLocationInWindow turns the view-relative x and y into window coordinates. Dispatching
		// on the decor view then routes the event through normal hit-testing to v.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share downTime and position, so the pair reads as one tap at the view's
		// centre.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, t);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, t);
	}

	/** Opens the mode menu with the top bar's menu button and clicks the item of command. */
	private void menu(int command) {
		activity.findViewById(R.id.jRightButton).performClick();
		// The mode menu is the latest popup window the application has shown, and its content view
		// is the ListView.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ModeListAdapter adapter = (ModeListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getCommand(i) == command) {
				// The first item with the command is clicked; if none has it, the test fails.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + command);
	}

	private int count(String text) {
		int n = 0;
		for (String line : control.log()) {
			// Matches a substring of each log line, so count("text ") counts every text message.
			if (line.contains(text)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void connectsToTheConnectedReceiver() {
		openConnected();
		assertEquals("127.0.0.1", AirControlActivity.connection.host);
		assertNotNull(control.await("handshake -> 1280x720", 1000));
		assertEquals(View.VISIBLE, activity.mouseWheelView.getVisibility());
	}

	@Test
	public void inputReachesTheReceiverDecoded() {
		openConnected();
		View pad = activity.touchPadView;

		// a drag to the right is a relative move
		long t = SystemClock.uptimeMillis();
		touch(pad, MotionEvent.ACTION_DOWN, 40, 40, t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(pad, MotionEvent.ACTION_MOVE, 70, 40, t);
		touch(pad, MotionEvent.ACTION_UP, 70, 40, t);
		String move = control.await("move ", 2000);
		// A 30-pixel drag to the right at constant y must give a positive dx and a zero dy; the
		// exact dx is left open.
		assertTrue(move, move.matches("move [1-9]\\d* 0"));

		// a tap is a press and a release once the double-tap time has passed
		tap(pad);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNotNull(control.await("release", 2000));
		// Exactly one press must arrive for the single tap.
		assertEquals(1, count("press"));

		// the key layer's up arrow
		tap(key());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(control.await("key 103 up", 2000));
		// A single tap must produce exactly one key-down.
		assertEquals(1, count("key 103 down"));

		// a wheel turn downwards
		View wheel = activity.mouseWheelView;
		t = SystemClock.uptimeMillis();
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2, wheel.getHeight() / 2, t);
		// A 30-pixel downward drag on the wheel must arrive as one step with direction -1 and the
		// wheel flag set.
		touch(wheel, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2, wheel.getHeight() / 2 + 30, t);
		touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2, wheel.getHeight() / 2 + 30, t);
		assertNotNull(control.await("mode -1 wheel", 2000));

		// text typed in the panel opened from its handle, with its selection
		tap(((ViewGroup) activity.findViewById(R.id.panel)).getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		// Appending to the field's Editable is enough to send its text with the selection, with no
		// key events involved.
		activity.inputEditText.getText().append("hi");
		assertNotNull(control.await("text \"hi\" selection", 2000));
	}

	/** Once the screen is gone, its text panel's selection poll sends nothing more. */
	@Test
	public void selectionPollEndsWithTheScreen() {
		openConnected();
		tap(((ViewGroup) activity.findViewById(R.id.panel)).getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		activity.inputEditText.getText().append("hi");
		assertNotNull(control.await("text \"hi\" selection", 2000));
		// A condition that is never true makes waitUntil a plain 1200 ms wait, so sends already
		// under way land before the count.
		Loopback.waitUntil(() -> false, 1200);
		int sent = count("text ");
		controller.pause().stop().destroy();
		controller = null;
		// Moving the selection would make a poll that is still running send again.
		Selection.setSelection(activity.inputEditText.getText(), 0);
		// A second plain wait, longer than the first, before checking that the count has not
		// moved.
		Loopback.waitUntil(() -> false, 1500);
		assertEquals(sent, count("text "));
	}

	/** The motion item streams the accelerometer while the screen is in front, and again on return. */
	@Test
	public void motionInputStreamsOnlyInFront() {
		openConnected();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before menu(4), so the screen finds it when it
		// subscribes.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		menu(4);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		// Sensor.TYPE_ACCELEROMETER is 1, followed by the three values as floats.
		assertNotNull(control.await("sensor 1 1.0 2.0 3.0", 2000));
		controller.pause();
		// Pausing must unregister the listener, and resuming must register exactly one again, not
		// a duplicate.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void refreshItemResendsTheHandshake() {
		openConnected();
		assertNotNull(control.await("handshake", 1000));
		menu(3);
		// Two handshakes are expected: the one sent on connecting and the one the refresh item
		// sends.
		assertTrue(Loopback.waitUntil(() -> count("handshake") == 2, 2000));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_text_refresh_connection)));
	}

	@Test
	public void receiverGoingAwayDisablesTheControlsAndRefreshReconnects() throws IOException {
		openConnected();
		control.stop();
		// Stopping the receiver closes the link; the keys disable and the wheel hides once the
		// drop is noticed.
		assertTrue(Loopback.waitUntil(() -> !key().isEnabled(), 5000));
		assertEquals(View.GONE, activity.mouseWheelView.getVisibility());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_text_need_connect)));

		// A new receiver replaces the stopped one, and refresh must open a fresh connection to it
		// because the old one is gone.
		control = new ControlReceiver(1280, 720).start();
		menu(3);
		assertTrue(Loopback.waitUntil(() -> key().isEnabled(), 5000));
		assertNotNull(control.await("handshake", 1000));
	}

	@Test
	public void withoutConnectionKeysAreDisabledAndAPickedDeviceConnects() {
		AShareClient.disconnect();
		open();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(key().isEnabled());
		assertEquals(View.GONE, activity.mouseWheelView.getVisibility());
		menu(0);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_text_need_connect)));
		assertTrue(control.log().isEmpty());

		// the device picked in the top bar's picker is the one the controls connect to
		String id = Loopback.receiver().id();
		activity.findViewById(R.id.main_status_icon).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the picker's rows by serviceId against the receiver Loopback provides, and
			// clicks every match.
			if (id.equals(((ServiceInfo) list.getAdapter().getItem(i)).serviceId)) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(Loopback.waitUntil(() -> key().isEnabled(), 5000));
		assertNotNull(control.await("handshake", 1000));
	}
}
