/*
 * Passes accelerometer readings to the activity's shared static connection. Other sensor types are
 * ignored, readings that arrive while that connection is null are dropped, and accuracy changes do
 * nothing.
 */
package com.gartalin.aircontrol;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Forwards only accelerometer events. Events are dropped while there is no connection.
 */
class AccelerometerListener implements SensorEventListener {

	final AirControlActivity activity;
	
	AccelerometerListener(AirControlActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (AirControlActivity.connection != null) {
				AirControlActivity.connection.sendSensorEvent(event);
			}
		}
	}

}
