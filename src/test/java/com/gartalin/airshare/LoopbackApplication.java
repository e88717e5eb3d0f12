/*
 * Sets the fake Wi-Fi to loopback and empties NetworkDetector's static receiver and callback list
 * when each test's application starts.
 */
package com.gartalin.airshare;

import android.app.Application;

import com.gartalin.airshare2.NetworkDetector;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The tests' application (robolectric.properties names it): its Wi-Fi is on loopback before any
 * screen starts discovery. Each test gets a new application, so the network receiver that an
 * earlier test's screens registered on theirs is forgotten here.
 */
public class LoopbackApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Loopback.wifi();
		try {
			// Private static fields reached by name; if either is renamed, every test fails here
			// with an AssertionError.
			Field receiver = NetworkDetector.class.getDeclaredField("receiver");
			receiver.setAccessible(true);
			// The null target is allowed because the field is static.
			receiver.set(null, null);
			Field callbacks = NetworkDetector.class.getDeclaredField("mCallbacks");
			callbacks.setAccessible(true);
			((List) callbacks.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
