/*
 * A table of twelve image keys that reports presses to a TouchCallback and tells the enclosing
 * layer which key was touched last. Every key routes its touches, clicks and long clicks here.
 * onTouch records lastPressedId first, and getPressedDirection and isLongPressed expose that state
 * for KeyBoardLayer's drag decision. Keys with no direction forward their real down and up events.
 * Directional keys send a synthetic press and release on click, or a press on long click followed
 * by the release when the touch ends.
 */
package com.gartalin.aircontrol.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.gartalin.aircontrol.R;

public class KeyBoardView extends TableLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {
	public static final int KEY_UP = 0;
	public static final int KEY_DOWN = 1;
	public static final int KEY_LEFT = 2;
	public static final int KEY_RIGHT = 3;
	public static final int KEY_BACK = 4;
	public static final int KEY_EXIT = 6;
	public static final int KEY_TERN_L = 5;
	public static final int KEY_TERN_R = 7;
	public static final int KEY_SCROLL_D = 8;
	public static final int KEY_SCROLL_U = 9;
	public static final int KEY_SCROLL_R = 10;
	public static final int KEY_SCROLL_L = 11;

	/**
	 * Set by onLongClick and cleared by the up or cancel that sends the matching release.
	 */
	private boolean longPressed = false;

	private TouchCallback listener;
	private int lastPressedId;
	private final static int[] keyIds = new int[] { R.id.keyUp, R.id.keyDown,
			R.id.keyLeft, R.id.keyRight, R.id.keyBack, R.id.keyTerL,
			R.id.keyExit, R.id.keyTerR, R.id.keySDown, R.id.keySRight,
			R.id.keySUp, R.id.keySLeft };

	public KeyBoardView(Context context) {
		super(context);
	}

	public KeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Every id must exist in the inflated layout, because the lookup result is used without a
		// check.
		for (int i = 0; i < keyIds.length; i++) {
			View key = findViewById(keyIds[i]);
			key.setOnTouchListener(this);
			key.setOnClickListener(this);
			key.setOnLongClickListener(this);
		}
	}

	public boolean isLongPressed() {
		return longPressed;
	}

	public void setKeysEnabled(boolean enabled) {
		for (int i = 0; i < keyIds.length; i++) {
			// Each key must be an ImageView. Disabled keys are drawn at alpha 100 out of 255.
			ImageView key = (ImageView) findViewById(keyIds[i]);
			key.setEnabled(enabled);
			key.setAlpha(enabled ? 255 : 100);
		}
	}

	public void setListener(TouchCallback listener) {
		this.listener = listener;
	}

	/**
	 * Returns -1 for any id not in the table, and callers then ignore the view.
	 */
	private int keyIdToCode(int id) {
		int code = -1;

		switch (id) {
		case R.id.keyUp:
			code = KEY_UP;
			break;
		case R.id.keyDown:
			code = KEY_DOWN;
			break;
		case R.id.keyLeft:
			code = KEY_LEFT;
			break;
		case R.id.keyRight:
			code = KEY_RIGHT;
			break;
		case R.id.keyBack:
			code = KEY_BACK;
			break;
		case R.id.keyTerL:
			code = KEY_TERN_L;
			break;
		case R.id.keyExit:
			code = KEY_EXIT;
			break;
		case R.id.keyTerR:
			code = KEY_TERN_R;
			break;
		case R.id.keySDown:
			code = KEY_SCROLL_D;
			break;
		case R.id.keySUp:
			code = KEY_SCROLL_U;
			break;
		case R.id.keySRight:
			code = KEY_SCROLL_R;
			break;
		case R.id.keySLeft:
			code = KEY_SCROLL_L;
			break;
		}

		return code;
	}

	/**
	 * Get the scroll direction of the key that was pressed last.
	 * 
	 * @return 1 for a vertical scroll key, 2 for a horizontal one, 3 for the
	 *         key that scrolls in both directions, -1 for any other key
	 */
	public int getPressedDirection() {
		if (lastPressedId == R.id.keyDown || lastPressedId == R.id.keyLeft) {
			return 1;
		} else if (lastPressedId == R.id.keyRight
				|| lastPressedId == R.id.keyBack) {
			return 2;
		} else if (lastPressedId == R.id.keyUp) {
			return 3;
		} else {
			return -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches outside the keys unconsumed, so they fall through to the
		// parent's onTouchEvent.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event, which stops the key's own handling, so no click or
		// long click follows.
		if (listener == null) {
			return true;
		}

		int code = keyIdToCode(v.getId());
		if (code < 0) {
			return true;
		}

		// Recorded before the switch so that getPressedDirection already reports this key, both
		// below and in the parent's next intercept check.
		lastPressedId = v.getId();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setKeyPressed(code, true);

			// Directional keys send nothing on down; onClick or onLongClick decides what is sent.
			if (getPressedDirection() == -1) {
				listener.dispatch(event, code);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setKeyPressed(code, false);

			// The cancel the key gets when the parent claims a drag also lands here; a directional
			// key that was not long-pressed then sends nothing.
			if (longPressed || getPressedDirection() == -1) {
				longPressed = false;
				listener.dispatch(event, code);
			}

			// Returning false lets the key's own handling run, and that handling is what raises
			// onClick and onLongClick.
			return false;

		default:
			break;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Keys with no direction have already forwarded their real events in onTouch.
		if (listener == null || getPressedDirection() == -1) {
			return;
		}

		int code = keyIdToCode(v.getId());
		if (code < 0) {
			return;
		}

		// Send a synthetic press and release for the key
		MotionEvent down = obtainEvent(MotionEvent.ACTION_DOWN);
		listener.dispatch(down, code);
		MotionEvent up = obtainEvent(MotionEvent.ACTION_UP);
		listener.dispatch(up, code);
		v.playSoundEffect(SoundEffectConstants.CLICK);
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener == null || getPressedDirection() == -1) {
			return true;
		}

		int code = keyIdToCode(v.getId());
		if (code < 0) {
			return true;
		}

		// Returning true below also prevents a click from following this long press.
		longPressed = true;

		// Send a synthetic press; the release follows when the touch ends
		MotionEvent down = obtainEvent(MotionEvent.ACTION_DOWN);
		listener.dispatch(down, code);
		v.playSoundEffect(SoundEffectConstants.CLICK);

		return true;
	}

	private MotionEvent obtainEvent(int action) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), action, 0, 0, 0);
	}

	/**
	 * Only codes 0 to 4 swap images; any other code leaves view null and changes nothing.
	 */
	private void setKeyPressed(int code, boolean pressed) {
		ImageView view = null;
		int resId = 0;

		switch (code) {
		case KEY_UP:
			view = (ImageView) findViewById(R.id.keyUp);
			resId = pressed ? R.drawable.direct_up_selector : R.drawable.direct_up;
			break;

		case KEY_DOWN:
			view = (ImageView) findViewById(R.id.keyDown);
			resId = pressed ? R.drawable.direct_down_selector : R.drawable.direct_down;
			break;

		case KEY_LEFT:
			view = (ImageView) findViewById(R.id.keyLeft);
			resId = pressed ? R.drawable.direct_left_selector : R.drawable.direct_left;
			break;

		case KEY_RIGHT:
			view = (ImageView) findViewById(R.id.keyRight);
			resId = pressed ? R.drawable.direct_right_selector : R.drawable.direct_right;
			break;

		case KEY_BACK:
			view = (ImageView) findViewById(R.id.keyBack);
			resId = pressed ? R.drawable.direct_back_selector : R.drawable.direct_back;
			break;
		}

		if (view != null) {
			view.setImageResource(resId);
		}
	}

}
