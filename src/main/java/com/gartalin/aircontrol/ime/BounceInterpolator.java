/*
 * Maps animation progress t from 0 to 1 through four parabolic arcs of equal curvature. The first
 * rises from 0 to 1; each later arc dips to 0.75, 0.9375 and then 0.984375 before touching 1
 * again.
 */
package com.gartalin.aircontrol.ime;

import android.view.animation.Interpolator;

/**
 * Easing that overshoots and bounces back at the end, like a dropped ball coming to rest.
 */
public class BounceInterpolator implements Interpolator {

	/**
	 * Which end bounces; OUT bounces at the end of the movement.
	 */
	public enum Type {
		OUT
	}

	public BounceInterpolator(Type type) {
	}

	@Override
	public float getInterpolation(float t) {
		// 2.75 squared is 7.5625, so the first arc reaches exactly 1 at t = 1/2.75.
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		} else if (t < 2 / 2.75f) {
			// Each later arc is centred in its segment. The second spans 1/2.75 to 2/2.75 around
			// 1.5/2.75, bottoms at 0.75 there and is back at 1 at both edges, since 7.5625 times
			// (0.5/2.75) squared is 0.25.
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		} else {
			t -= 2.625f / 2.75f;
			return 7.5625f * t * t + 0.984375f;
		}
	}
}
