/*
 * Vertical LinearLayout whose open state decides whether its second child is shown. setOpen is the
 * single path for changing state: handle clicks call it with animation, and callers can call it
 * directly. The listener is notified after each real change. The interpolator applies only to the
 * opening slide.
 */
package com.gartalin.aircontrol.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Sliding panel. Its first child is the handle, which opens or closes it on a click; its second
 * child is the content, shown only while the panel is open. Opening with animation slides the
 * content in through the interpolator; closing hides it at once.
 */
public class Panel extends LinearLayout implements View.OnClickListener {
	private View handle;
	private View content;
	private boolean open;
	private PanelListener listener;
	private Interpolator interpolator;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = getChildAt(0);
		content = getChildAt(1);
		handle.setOnClickListener(this);
		// The layout must provide at least two children, or getChildAt returns null here. open is
		// still false at inflation, so the content starts hidden.
		content.setVisibility(open ? VISIBLE : GONE);
	}

	public void setOnPanelListener(PanelListener listener) {
		this.listener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * The listener hears only a change of state.
	 */
	public void setOpen(boolean open, boolean animate) {
		// Returning early on no change keeps repeated calls from restarting the slide or notifying
		// the listener twice.
		if (this.open == open) {
			return;
		}
		this.open = open;
		if (open) {
			content.setVisibility(VISIBLE);
			if (animate) {
				// Moves from one full content height below, a Y delta of 1 relative to itself, up
				// to its own place, with X unchanged.
				Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0);
				slide.setDuration(400);
				// Without an interpolator the slide keeps the animation's default easing.
				if (interpolator != null) {
					slide.setInterpolator(interpolator);
				}
				content.startAnimation(slide);
			}
			if (listener != null) {
				listener.onPanelOpened(this);
			}
		} else {
			// A running slide is cleared first, so the content disappears at once instead of
			// finishing its animation.
			content.clearAnimation();
			content.setVisibility(GONE);
			if (listener != null) {
				listener.onPanelClosed(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click always asks for animation, but only opening uses it.
		setOpen(!open, true);
	}
}
