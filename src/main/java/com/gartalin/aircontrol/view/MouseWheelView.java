/*
 * Draws a wheel whose dots slide with vertical drags, and sends the bytes from
 * MessageBuilder.buildModeEvent each time the finger travels past a threshold. init scales the
 * sizes and loads three bitmaps. Touches that anchor inside the wheel area update the anchor, the
 * previous point and offsetY. onDraw paints the background, then the dots shifted by offsetY, then
 * the overlay. It also shrinks the wheel bitmaps when the view is smaller than them, and onMeasure
 * fixes the width to the wheel's width.
 */
package com.gartalin.aircontrol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.gartalin.aircontrol.R;
import com.gartalin.remote.ControlClient;
import com.gartalin.remote.MessageBuilder;

public class MouseWheelView extends View {
	private Bitmap scrollBitmap;
	private int bitmapWidth;
	private int bitmapHeight;

	private Paint mPaint;
	private Bitmap wheelBackground;
	private Bitmap wheelOverlay;

	private float pressX = -100;
	private float pressY = -100;
	private float prevX = -100;
	private float prevY = -100;
	private int stepThreshold = 10;
	private int spacing = 23;
	private int padding = 10;

	private float offsetY = 0;

	private ControlClient controlClient;

	public MouseWheelView(Context context) {
		super(context);
		init();
	}

	public MouseWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MouseWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float densityFactor = getResources().getDisplayMetrics().density;

		// Sizes are in dp and are truncated after scaling, so 10 at density 1.5 becomes 15.
		stepThreshold *= densityFactor;
		spacing *= densityFactor;
		padding *= densityFactor;

		wheelBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.device_scroll_mouse);
		scrollBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.device_scroll_mouse_v);
		wheelOverlay = BitmapFactory.decodeResource(getResources(),
				R.drawable.device_scroll_mouse_mask);

		mPaint = new Paint();

		bitmapWidth = wheelBackground.getWidth();
		bitmapHeight = wheelBackground.getHeight();
	}

	/**
	 * The source is recycled, so callers must replace their reference with the returned bitmap.
	 */
	private Bitmap scaleBitmap(Bitmap b, int width, int height) {
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height,
				b.getConfig());
		Canvas canvas = new Canvas(scaledBitmap);
		Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
		RectF dst = new RectF(0, 0, width, height);
		canvas.drawBitmap(b, src, dst, mPaint);
		b.recycle();
		return scaledBitmap;
	}

	/**
	 * The area is the wheel bitmap's rectangle, centred and grown by padding on each side, with
	 * bounds included. For a 200 by 400 view, a 100 by 300 bitmap and padding 15, x runs from 35
	 * to 165 and y from 35 to 365.
	 */
	private boolean isInWheelArea(float x, float y) {
		int w = getWidth();
		int top = (getHeight() - bitmapHeight) / 2 - padding;
		int left = (w - bitmapWidth) / 2 - padding;
		int bottom = top + bitmapHeight + padding * 2;
		int right = left + bitmapWidth + padding * 2;

		if (y < top || y > bottom || x < left || x > right)
			return false;

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInWheelArea(x, y)) {
				pressX = x;
				pressY = y;
				prevX = x;
				prevY = y;
			} else {
				pressX = -100;
				pressY = -100;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			invalidate();

			if (pressX == -100 || pressY == -100) {
				if (isInWheelArea(x, y)) {
					pressX = x;
					pressY = y;
					prevX = x;
					prevY = y;
				}
				break;
			}

			// Downward motion gives a positive step and direction -1. With a threshold of 15,
			// pressY 100 and y 120, the step is 20: the down sound plays, one message is sent and
			// the anchor moves to 120.
			float step = y - pressY;
			if (Math.abs(step) > stepThreshold) {
				int direction = step > 0 ? -1 : 1;
				if (direction == -1) {
					this.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
				} else {
					this.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
				}

				byte[] bytes = MessageBuilder.buildModeEvent(direction, true);
				sendData(bytes);
				pressX = x;
				pressY = y;
			}

			// The remainder keeps the dot offset strictly between -spacing and spacing.
			offsetY = (offsetY + y - prevY) % spacing;
			prevX = x;
			prevY = y;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressX = -100;
			pressY = -100;
			break;
		}

		return true;
	}

	public void setControlClient(ControlClient client) {
		controlClient = client;
	}

	/**
	 * Without a client the event is dropped.
	 */
	private void sendData(byte[] bytes) {
		if (controlClient != null) {
			controlClient.sendBytes(bytes);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width ignores the measure spec and equals the current wheel width; the height
		// follows the spec through getDefaultSize.
		int width = bitmapWidth;
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// The reduced sizes are stored, so the rescale runs only while the view keeps shrinking.
		// The dot bitmap keeps its original size.
		if (h < bitmapHeight || w < bitmapWidth) {
			if (h < bitmapHeight) {
				bitmapHeight = h;
			}
			if (w < bitmapWidth) {
				bitmapWidth = w;
			}

			wheelBackground = scaleBitmap(wheelBackground, bitmapWidth,
					bitmapHeight);
			wheelOverlay = scaleBitmap(wheelOverlay, bitmapWidth, bitmapHeight);
		}

		int top = (h - bitmapHeight) / 2;
		int left = (w - bitmapWidth) / 2;
		canvas.drawBitmap(wheelBackground, left, top, mPaint);

		// Dots start at top plus offsetY and skip any at or above top. They stop where a dot would
		// pass the wheel's bottom, and the overlay drawn last covers them.
		int scrollVY = (int) (top + offsetY);
		int scrollVX = (bitmapWidth - scrollBitmap.getWidth()) / 2 + left;
		int end = top + bitmapHeight - scrollBitmap.getHeight();
		for (int y = scrollVY; y < end; y += spacing) {
			if (y > top) {
				canvas.drawBitmap(scrollBitmap, scrollVX, y, mPaint);
			}
		}

		canvas.drawBitmap(wheelOverlay, left, top, mPaint);
	}
}
