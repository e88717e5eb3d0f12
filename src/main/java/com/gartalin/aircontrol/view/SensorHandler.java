/*
 * Smooths each sensor sample and hands it to the TouchPadView that registered this listener,
 * choosing the gyroscope or orientation path from the view's hasGyro flag. Smoothing reads the
 * view's mX, mY and mZ, which the view rewrites after each sample, so both classes share that
 * state.
 */
package com.gartalin.aircontrol.view;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorHandler implements SensorEventListener {
	final TouchPadView touchPad;

	SensorHandler(TouchPadView touchPad) {
		this.touchPad = touchPad;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {		
        // With a gyroscope, values[2] drives horizontal and values[0] vertical; orientation values
        // are taken in order. Example of the filter below: previous 1.0 and new 2.0 give 0.8 + 0.4
        // = 1.2.
        float pmX = touchPad.hasGyro ? event.values[2] : event.values[0];
        float pmY = touchPad.hasGyro ? event.values[0] : event.values[1];
        float pmZ = touchPad.hasGyro ? event.values[1] : event.values[2];    
        // low-pass filter against the previous sample
        pmX = 0.8f * touchPad.mX + (1 - 0.8f) * pmX;
        pmY = 0.8f * touchPad.mY + (1 - 0.8f) * pmY;
        pmZ = 0.8f * touchPad.mZ + (1 - 0.8f) * pmZ;
		if (touchPad.hasGyro) {			
			touchPad.onGyroSample(pmX, pmY, pmZ);
		} else {
			touchPad.onOrientationSample(pmX, pmY, pmZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
