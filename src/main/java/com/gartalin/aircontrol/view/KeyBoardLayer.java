/*
 * Turns drags that begin on the embedded keyboard's directional keys into discrete scroll key
 * events, and draws two dotted tracks that slide under the finger. onFinishInflate must run first:
 * it scales the sizes, loads the bitmaps and finds the KeyBoardView that the touch code reads.
 * onInterceptTouchEvent watches each gesture and claims it once a move passes the touch slop while
 * the last key pressed reports a direction and is not long-pressed. onTouchEvent then fires
 * dispatchScroll each time the threshold is crossed, and shifts the dot offsets that onDraw
 * renders.
 */
package com.gartalin.aircontrol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.gartalin.aircontrol.R;

public class KeyBoardLayer extends FrameLayout {
	private Bitmap hDotBitmap, dotBitmap;
	private Bitmap backgroundBitmap;
	private Paint mPaint;

	private int dotWidth, dotHeight;
	/**
	 * Starts in dp. onFinishInflate multiplies this and the next two sizes by the display density
	 * and truncates to int, so 28 at density 2.625 becomes 73 pixels.
	 */
	private int stepThreshold = 28;
	private int spacing = 25;
	private int padding = 10;
	/**
	 * 1 once the current gesture has moved past touchSlop and belongs to this layer, otherwise 0;
	 * it is reset on every down, up and cancel.
	 */
	private int dragState;

	private boolean horizontal;
	/**
	 * A coordinate of -100 means no press anchor is set yet.
	 */
	private float pressX = -100;
	private float pressY = -100;
	private float prevX = -100;
	private float prevY = -100;
	private float offsetX, offsetY;

	private KeyBoardView keyBoard;

	protected int touchSlop;
	private float downX;
	private float downY;
	private float totalDx;
	private int pointerId = -1;
	private TouchCallback listener;

	public KeyBoardLayer(Context context) {
		super(context);
		init(context);
	}

	public KeyBoardLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KeyBoardLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The keyboard only receives the listener here if onFinishInflate has already found it;
	 * onFinishInflate does not pass it on.
	 */
	public void setListener(TouchCallback listener) {
		this.listener = listener;
		if (keyBoard != null) {
			keyBoard.setListener(listener);
		}
	}

	public void setLayerVisibility(int visibility) {
		this.setVisibility(visibility);
	}

	public void setKeysEnabled(boolean enabled) {
		keyBoard.setKeysEnabled(enabled);
	}

	private void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		float densityFactor = getResources().getDisplayMetrics().density;

		stepThreshold *= densityFactor;
		spacing *= densityFactor;
		padding *= densityFactor;

		hDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.keyboard_scroll_h);
		dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.keyboard_scroll_v);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_keyboard);

		mPaint = new Paint();

		dotWidth = dotBitmap.getWidth();
		dotHeight = dotBitmap.getHeight();

		// The layout must contain a KeyBoardView with this id, because setKeysEnabled, handleDrag
		// and onTouchEvent use it directly.
		keyBoard = (KeyBoardView) findViewById(R.id.keyBoard);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_MOVE && dragState == 1) {
			return true;
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			dragState = 0;
			float downX = event.getX();
			float downY = event.getY();

			this.downX = downX;
			this.downY = downY;
			totalDx = 0;
			// Only the first pointer is tracked. handleDrag looks it up by id because its index
			// can shift as other fingers go down or up.
			pointerId = event.getPointerId(0);

			if (isInPressZone(downX, downY)) {
				pressX = downX;
				pressY = downY;
				prevX = downX;
				prevY = downY;
			} else {
				pressX = -100;
				pressY = -100;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragState = 0;
			pointerId = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			handleDrag(event);
			break;
		}

		// Returning true sends the rest of the gesture to onTouchEvent, and the touched key
		// receives a cancel.
		return dragState != 0;
	}

	private void handleDrag(MotionEvent event) {
		// Drags on a long-pressed key, or on a key with no scroll direction, are left to the key
		// itself.
		if (keyBoard.isLongPressed() || keyBoard.getPressedDirection() == -1) {
			dragState = 0;
			return;
		}

		int index = event.findPointerIndex(pointerId);

		// If the tracked pointer is missing from the event, dragState keeps its previous value.
		if (index != -1) {
			float x = event.getX(index);
			float y = event.getY(index);
			int dx = (int) Math.abs(x - downX);
			int dy = (int) Math.abs(y - downY);

			if (dx > touchSlop || dy > touchSlop) {
				dragState = 1;
				totalDx += Math.abs(downX - x);
				downX = x;
				return;
			}

			dragState = 0;
		}
	}

	/**
	 * The zone is a cross, not a rectangle: a point is rejected only when it lies outside both the
	 * band h/4 < y < h/2 and the band w/3 < x < 2w/3, bounds excluded. In a 300 by 400 view, (50,
	 * 150) and (150, 350) are inside, but (50, 350) is not.
	 */
	private boolean isInPressZone(float x, float y) {
		int w = getWidth();
		int h = getHeight();
		int top = h / 4;
		int bottom = h * 2 / 4;
		int left = w / 3;
		int right = w * 2 / 3;

		if (y <= top || y >= bottom)
			if (x <= left || x >= right)
				return false;
		return true;
	}

	private double tanDegrees(float degrees) {
		return Math.tan(degrees * Math.PI / 180);
	}

	private int getSwipeDirection(float firstX, float firstY, float secondX, float secondY) {
		float deltaX = secondX - firstX;
		float deltaY = -(secondY - firstY);

		// A zero deltaX gives an infinite slope, or NaN when both deltas are zero; neither matches
		// a range below, so the result is -1.
		float slope = deltaY / deltaX;
		int dir = -1;

		// Slopes within 30 degrees of the x-axis give 5 for a rightward move and 4 for a leftward
		// one. The other test accepts steep slopes of either sign, since tan(90.01) and tan(120)
		// are about -5729.6 and -1.73, and gives 2 for up and 3 for down. A move from (0, 0) to
		// (10, -20) has slope 2 and gives 2. Slopes between 30 and 60 degrees give -1.
		if (slope >= tanDegrees(-30) && slope <= tanDegrees(30)) {
			dir = deltaX > 0 ? 5 : 4;
		} else if (slope >= tanDegrees(60) && slope <= tanDegrees(89.99f)
				|| slope >= tanDegrees(90.01f) && slope <= tanDegrees(120)) {
			dir = deltaY > 0 ? 2 : 3;
		}

		return dir;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int direction = keyBoard.getPressedDirection();

		if (direction != -1) {

			// Direction 1 scrolls vertically, direction 2 horizontally
			if (direction == 1) {
				horizontal = false;
			} else if (direction == 2) {
				horizontal = true;
			}

			float currentX = event.getX();
			float currentY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				invalidate();

				// A drag that started outside the press zone anchors on its first move inside the
				// zone; that move only sets the anchor.
				if (pressX == -100 || pressY == -100) {
					if (isInPressZone(currentX, currentY)) {
						pressX = currentX;
						pressY = currentY;
						prevX = currentX;
						prevY = currentY;
					}
					break;
				}

				// If scroll mode, then need to decide the scroll direction
				if (direction == 3) {
					int swipedir = getSwipeDirection(prevX, prevY, currentX,
							currentY);

					if (5 == swipedir || 4 == swipedir)
						horizontal = true;
					else if (3 == swipedir || 2 == swipedir)
						horizontal = false;
				}

				float step = horizontal ? (currentX - pressX) : pressY
						- currentY;

				// At most one step fires per move, and the anchor jumps to the current point, so
				// any distance beyond the threshold is not carried over. With a threshold of 42,
				// pressY 300 and currentY 250, the step is 50 and a +1 scroll is sent.
				if (Math.abs(step) > stepThreshold) {
					pressX = currentX;
					pressY = currentY;
					dispatchScroll(event, step < 0 ? -1 : 1);
				}

				if (horizontal) {
					// Java's % keeps the dividend's sign, so the offset stays strictly between
					// -spacing and spacing.
					offsetX = (offsetX + currentX - prevX) % spacing;
				} else {
					offsetY = (offsetY + currentY - prevY) % spacing;
				}

				prevX = currentX;
				prevY = currentY;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressX = -100;
				pressY = -100;
				break;
			}
		}

		// Always consumes the event, so later events of the gesture keep arriving here even when
		// no directional key is active.
		return true;
	}

	private void dispatchScroll(MotionEvent event, int delta) {
		int keyCode;

		if (delta == -1) {
			this.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
		} else {
			this.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
		}

		// Each scroll step is sent as a press and release of a direction key code
		if (!horizontal && delta < 0) {
			// Moving down on the vertical axis gives 2 and moving up gives 1; moving left on the
			// horizontal axis gives 3 and moving right gives 4. delta is always -1 or 1 here.
			keyCode = 2;
		} else if (!horizontal && delta > 0) {
			keyCode = 1;
		} else if (horizontal && delta < 0) {
			keyCode = 3;
		} else if (horizontal && delta > 0) {
			keyCode = 4;
		} else {
			keyCode = 0;
		}

		MotionEvent scrollDown = obtainEvent(MotionEvent.ACTION_DOWN);
		listener.dispatch(scrollDown, keyCode);
		MotionEvent scrollUp = obtainEvent(MotionEvent.ACTION_UP);
		listener.dispatch(scrollUp, keyCode);
	}

	/**
	 * Both the down time and the event time are the current uptime, at (0, 0) with no meta state.
	 */
	private MotionEvent obtainEvent(int action) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), action, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		drawBackground(canvas);

		// A view smaller than the dot bitmap permanently shrinks the stored dot size, and
		// dotHeight also sets the track margins below.
		if (h < dotHeight || w < dotWidth) {
			if (h < dotHeight) {
				dotHeight = h;
			}
			if (w < dotWidth) {
				dotWidth = w;
			}
		}

		// The horizontal track is centred on h*3/8, the middle of the press zone's horizontal
		// band. With a start of 100, spacing 37 and offsetX -10, the dot at 90 is skipped and dots
		// are drawn at 127, 164 and so on.
		int scrollHStart = dotHeight * 10;
		int scrollHX = (int) (scrollHStart + offsetX);
		int scrollHY = h * 3 / 8 - hDotBitmap.getHeight() / 2;
		int scrollHEnd = w - dotHeight * 10;
		for (int x = scrollHX; x < scrollHEnd; x += spacing) {
			if (x > scrollHStart) {
				// Skip dots that lie before the start of the track
				canvas.drawBitmap(hDotBitmap, x, scrollHY, mPaint);
			}
		}

		int scrollVStart = dotHeight * 5;
		int scrollVX = (w - dotBitmap.getWidth()) / 2;
		int scrollVY = (int) (scrollVStart + offsetY);
		int scrollVEnd = h * 3 / 4 - dotHeight * 5;
		for (int y = scrollVY; y < scrollVEnd; y += spacing) {
			if (y > scrollVStart) {
				canvas.drawBitmap(dotBitmap, scrollVX, y, mPaint);
			}
		}
	}

	private void drawBackground(Canvas canvas) {
		// The whole background bitmap is stretched to the view bounds, so its aspect ratio is not
		// kept.
		Rect src = new Rect();
		Rect dst = new Rect();

		src.left = 0;
		src.top = 0;
		src.right = backgroundBitmap.getWidth();
		src.bottom = backgroundBitmap.getHeight();

		dst.left = 0;
		dst.top = 0;
		dst.right = getWidth();
		dst.bottom = getHeight();

		canvas.drawBitmap(backgroundBitmap, src, dst, mPaint);
	}
}
