/*
 * An ImageView that shows one bitmap through two matrices: a base matrix that fits the bitmap to
 * the view and a user matrix for pans and pinch zoom applied after it. Touch moves add to
 * mScrollX/mScrollY and translate the user matrix. On release, startFling asks FlingScroller to
 * snap back inside the scroll bounds, or to slide a left or right neighbour bitmap into view.
 * onDraw calls computeScroll on every frame to apply each scroller step, and paints the neighbour
 * beside the main image. Bitmap and neighbour layout need a measured view, so calls made before
 * that are stored as runnables that onLayout runs. With zoom enabled, every getDisplayMatrix call
 * also sends the current transform to AShareClient.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import com.gartalin.airshare.media.FlingScroller;
import com.gartalin.airshare.media.RotatableBitmap;
import com.gartalin.airshare.media.ScrollListener;
import com.gartalin.airshare2.PhotoTransform;
import com.gartalin.airshare2.AShareClient;

/**
 * This class provides the base for zooming, panning and fling operation
 */
public class ImageViewTouchBase extends ImageView implements ScrollListener {
	ImageTouchListener listener;

	/**
	 * Drives fling and snap-back animations; init registers this view as its listener, so it calls
	 * back onScrollFinished and onFlingFinished.
	 */
	private FlingScroller scroller;

	private int minFlingVelocity, touchSlop, maxFlingVelocity;// 触摸相关的属性
	private boolean mTouching;// 是否为触摸状态
	float mFocusY;// the focus of the last pinch step
	float mFocusX;
	private float downX, downY;// 保存手指按下时的x与y
	boolean mScaling;// a pinch is in progress
	private VelocityTracker mVelocityTracker;// 速度跟踪的对象
	private BitmapCallback bitmapRecycler;
	/**
	 * Base fit of the bitmap into the view, rebuilt by computeMatrix on each layout and bitmap
	 * change; mSuppMatrix holds the user's zoom and pan and is concatenated after it.
	 */
	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	/**
	 * Shared buffer returned by getDisplayMatrix; each call overwrites it, so callers must not
	 * keep the reference expecting it to stay fixed.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array for getMatrixValue; the value is read right after getValues fills it.
	 */
	private final float[] mMatrixValues = new float[9];
	/**
	 * Set in setBitmapHolder from computeMaxZoom; zoomTo clamps requested scales to it.
	 */
	float mMaxZoom;
	protected RotatableBitmap mBitmapDisplayed = new RotatableBitmap(null);

	/**
	 * Accumulated drag offset in pixels, compared against the bounds below; computeScroll replaces
	 * it with the scroller's current position.
	 */
	private float mScrollX, mScrollY;
	/**
	 * Allowed scroll range, with left and top at or below zero and right and bottom at or above.
	 * The centre-crop branch of setBitmapHolder sets it, and zoomIn and zoomOut widen or narrow
	 * it.
	 */
	private float mRightBound, mBottomBound, mLeftBound, mTopBound;

	/**
	 * -1 until the first onLayout; computeMaxZoom divides by these.
	 */
	int mViewWidth = -1, mViewHeight = -1;

	private Paint mPaint = new Paint();

	/**
	 * Neighbour images, drawn beside the main image while it is dragged past a horizontal bound.
	 */
	Bitmap leftBitmap, rightBitmap;
	/**
	 * Velocity at the last ACTION_UP in pixels per second, capped at maxFlingVelocity; startFling
	 * uses only the sign of mVelocityX.
	 */
	private int mVelocityX, mVelocityY;
	/**
	 * 0 means no neighbour slide, 1 a slide toward the left bitmap and 2 toward the right one;
	 * read by onScrollFinished.
	 */
	private int mOverscrollSide;
	private ScaleGestureDetector scaleDetector;
	private boolean mMultiTouchSupported;
	/**
	 * Runs once at the end of the next onDraw, then is cleared.
	 */
	private Runnable mAfterDrawRunnable = null;
	/**
	 * Work that needs a measured view, stored when getWidth() is 0 and run by onLayout; a newer
	 * request replaces an older one.
	 */
	private Runnable mPendingSetBitmap = null, mPendingLeftLayout = null,
			mPendingRightLayout = null;

	/**
	 * Fit matrices for the neighbours, built by computeMatrix the same way as the base matrix.
	 */
	protected Matrix mLeftMatrix = new Matrix();
	protected Matrix mRightMatrix = new Matrix();
	/**
	 * Chooses between the centre-crop layout and the fit layout in computeMatrix and
	 * setBitmapHolder, and gates vertical panning at scale 1.
	 */
	private ScaleType mScaleType = ScaleType.MATRIX;
	/**
	 * When true, a horizontal drag must pass 50 px instead of 10 px before it starts; set for tall
	 * images in the centre-crop layout.
	 */
	private boolean mAllowSideScroll = false;
	/**
	 * Once a horizontal drag passes its threshold this stays true until the next ACTION_DOWN, so
	 * every later move pans without a threshold.
	 */
	private boolean mDragged = false;
	private boolean mZoomEnabled = false;
	/**
	 * Sent as newPicture with the transform: set by setBitmapRotated and cleared by the first drag
	 * or pinch, so only reports before the user touches a new picture flag it.
	 */
	private boolean mBitmapChanged = false;
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Set on configuration change so the next onLayout, which has the new size, refits the
	 * neighbours.
	 */
	private boolean mOrientationChanged = false;
	private int mMinOffsetX = 0, mMinOffsetY = 0;
	private boolean DEBUG = true;

	protected Handler mHandler = new Handler();

	public ImageViewTouchBase(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// MATRIX scale type is needed for ImageView to draw through the matrix passed to
		// setImageMatrix.
		setScaleType(ScaleType.MATRIX);

		updateMultiTouchSupport(context);

		mPaint.setColor(0xffff0000);
		mPaint.setDither(true);

		scroller = new FlingScroller(getContext(), 20);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// Registered so the scroller reports finished scrolls back to onScrollFinished.
		scroller.setListener(this);

		mOrientation = getResources().getConfiguration().orientation;
	}

	private void updateMultiTouchSupport(Context context) {
		mMultiTouchSupported = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		// Multi-touch is always assumed to be available
		mMultiTouchSupported = true;

		// ScaleGestureDetector first appeared in API level 8, so older platforms get no pinch
		// support.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			mMultiTouchSupported = false;

		// Creates the detector only once; repeated calls keep the existing one.
		if (mMultiTouchSupported && scaleDetector == null) {
			scaleDetector = new ScaleGestureDetector(context,
					new ImageScaleListener(this));
		} else if (!mMultiTouchSupported && scaleDetector != null) {
			scaleDetector = null;
		}
	}

	public void setZoomEnabled() {
		mZoomEnabled = true;

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mOrientation = newConfig.orientation;
		mOrientationChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Cached for computeMaxZoom, which divides by them.
		mViewWidth = right - left;
		mViewHeight = bottom - top;

		// Each pending field is cleared before its runnable runs, so a runnable that queues itself
		// again is not erased afterwards; the main bitmap is handled before the neighbours.
		if (mPendingSetBitmap != null) {
			Runnable r = mPendingSetBitmap;
			mPendingSetBitmap = null;
			r.run();
		}
		if (mPendingLeftLayout != null) {
			Runnable r = mPendingLeftLayout;
			mPendingLeftLayout = null;
			r.run();
		}

		if (mPendingRightLayout != null) {
			Runnable r = mPendingRightLayout;
			mPendingRightLayout = null;
			r.run();
		}

		// The base fit is rebuilt on every layout so it follows size changes, while the user
		// matrix keeps its zoom and pan.
		if (mBitmapDisplayed.getBitmap() != null) {
			computeMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getDisplayMatrix());
		}

		if (mOrientationChanged) {
			mOrientationChanged = false;
			layoutRightBitmap();
			layoutLeftBitmap();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back while zoomed returns to scale 1 and consumes the key instead of passing it on.
			if (getScale() > 1.0f) {
				zoomToCenter(1.f);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX(); // 获取相对于控件的x坐标
		final float y = event.getY(); // 获取相对于控件的y坐标
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();// 创建出一个速度跟踪对象
		}
		mVelocityTracker.addMovement(event);// 添加到速度追踪器里面
		// During a pinch the detector takes the event and panning is skipped; an
		// IllegalArgumentException from the detector is dropped and the event falls through to the
		// pan logic.
		if (mMultiTouchSupported && mZoomEnabled) {
			try {
				scaleDetector.onTouchEvent(event);
				if (scaleDetector.isInProgress()) {
					mBitmapChanged = false;
					return true;
				}
			} catch (IllegalArgumentException e) {
			}
		}

		// Deltas are taken from downX/downY, which move only when a delta is applied, so small
		// moves add up until they pass a threshold: three 4 px moves give deltaX 12, which passes
		// 10 and pans 12 px.
		float deltaX = 0;
		float deltaY = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			mDragged = false;
			downX = x;
			downY = y;
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				onScrollFinished();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// 计算出移动的距离
			deltaX = x - downX;
			deltaY = y - downY;

			if (mTouching && !mScaling) {
				mBitmapChanged = false;
				// The horizontal threshold is 10 px normally and 50 px when side scrolling is
				// allowed; after the drag starts no threshold applies.
				if (mDragged || Math.abs(deltaX) > 50
						|| (Math.abs(deltaX) > 10 && !mAllowSideScroll)) {
					downX = x;
					mScrollX += deltaX;
					mDragged = true;
				} else {
					deltaX = 0;
				}
				if (Math.abs(deltaY) > 10) {
					downY = y;
					// Without zoom, mScrollY is clamped to [mTopBound, mBottomBound] and deltaY is
					// cut to the part that fits: scroll -30, top -40, delta -25 gives -55, so
					// delta becomes -10 and scroll -40.
					if (!mZoomEnabled) {
						if (mScrollY + deltaY < mTopBound) {
							deltaY = mTopBound - mScrollY;
							mScrollY = mTopBound;
						} else if (mScrollY + deltaY > mBottomBound) {
							deltaY = mBottomBound - mScrollY;
							mScrollY = mBottomBound;
						} else {
							mScrollY += deltaY;
						}
					} else {
						// The image top may not move below the base offset, and its bottom edge
						// (top plus scaled content height) may not rise above the view height
						// minus that offset.
						float oriTopBound = getMatrixValue(mDisplayMatrix, Matrix.MTRANS_Y);
						float oriBottomBound = getMatrixValue(mBaseMatrix, Matrix.MTRANS_Y);
						// In zoom mode mScrollY is not changed. Example with base offset 100, view
						// height 1000, scale 2 and image top 50: bottom edge 50 + 2*800 = 1650 and
						// bound 900; a delta of -800 would give 850, so it becomes 900 - 1650 =
						// -750.
						float newTopBound = oriTopBound
								+ (getMatrixValue(mSuppMatrix, Matrix.MSCALE_Y))
								* (getHeight() - 2 * oriBottomBound);
						float newBottomBound = getHeight() - oriBottomBound;
						// A downward move stops the top at the base offset: top 50, base 100 and
						// delta 80 would give 130, so delta becomes 50.
						if (deltaY > 0 && oriTopBound + deltaY > oriBottomBound) {
							deltaY = oriBottomBound - oriTopBound;
						} else if (deltaY < 0
								&& deltaY + newTopBound < newBottomBound) {
							deltaY = newBottomBound - newTopBound;
						}
					}
				} else {
					deltaY = 0;
				}
				// At scale 1 or below outside centre-crop, only the horizontal part is applied.
				if (getScale() <= 1.0f
						&& ScaleType.CENTER_CROP != mScaleType) {
					translateAndUpdate(deltaX, 0);
				} else {
					translateAndUpdate(deltaX, deltaY);

				}

				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			downX = x;
			downY = y;
			VelocityTracker tracker = mVelocityTracker;
			// Units of 1000 give velocity in pixels per second.
			tracker.computeCurrentVelocity(1000, maxFlingVelocity);
			mVelocityX = (int) tracker.getXVelocity();
			mVelocityY = (int) tracker.getYVelocity();
			// Recycled here; the next event obtains a new tracker.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			// Only a drag, not a pinch, ends in a snap or slide.
			if (mTouching && !mScaling) {
				startFling();
			}
			mTouching = false;
			mScaling = false;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Applies the difference between the scroller position and the last recorded scroll, so each
	 * frame translates only the step since the previous one; postInvalidate keeps frames coming
	 * while the scroller runs.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int sx = scroller.getCurrX();
			int sy = scroller.getCurrY();
			// 计算出实际移动的距离
			if (getScale() <= 1.0f
					&& ScaleType.CENTER_CROP != mScaleType) {
				translateAndUpdate(sx - mScrollX, 0);
			} else {
				translateAndUpdate(sx - mScrollX, sy - mScrollY);
			}
			mScrollX = sx;// 重置mScrollX的值
			mScrollY = sy;// 重置mScrollY的值
			postInvalidate();
		}
	}

	/**
	 * Not velocity driven: it works out the distance back into bounds, or, when past a horizontal
	 * bound with a neighbour and a velocity toward it, the distance that brings the neighbour
	 * fully into view.
	 */
	public void startFling() {
		float dx, dy;
		float startX = mScrollX, startY = mScrollY;
		mOverscrollSide = 0;

		// Vertical snap-back is computed only when zoom is disabled.
		if (startY < mTopBound || startY > mBottomBound) {
			if (mZoomEnabled) {
				dy = 0;
			} else {
				if (startY > mBottomBound) {
					dy = mBottomBound - mScrollY;
				} else {
					dy = mTopBound - mScrollY;
				}
			}
		} else
			dy = 0;

		if (startX < mLeftBound || startX > mRightBound) {
			if (startX > mRightBound) {
				// How far the left neighbour sits from x = 0: width 1000, right bound 0 and scroll
				// 300 give -700, so dx 700 carries the scroll to 1000, where the neighbour fills
				// the view.
				float excessHalf = startX - mRightBound - getWidth();

				if (leftBitmap != null && mVelocityX > 0) {
					dx = -excessHalf;
					mOverscrollSide = 1;
				} else {
					mOverscrollSide = 0;
					dx = mRightBound - mScrollX;
				}

			} else {
				// Mirror of the left case: width 1000, left bound 0 and scroll -300 give 700, so
				// dx -700 carries the scroll to -1000.
				float excessHalf = getWidth() + startX - mLeftBound;

				if (rightBitmap != null && mVelocityX < 0) {
					dx = -excessHalf;
					mOverscrollSide = 2;
				} else {
					mOverscrollSide = 0;
					dx = mLeftBound - mScrollX;
				}

			}
		} else {
			dx = 0;
		}

		// Nothing is started when the scroll already lies inside all bounds.
		if (dx != 0 || dy != 0) {
			scroller.startScroll(dx, (int) mScrollX, dy, (int) mScrollY);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Advancing the scroller here moves the animation on by one step per frame.
		computeScroll();

		// The neighbour is drawn before super.onDraw so the main image paints over it; the canvas
		// shift is undone right after.
		if (mScrollX > mRightBound && leftBitmap != null) {
			float excessHalf = mScrollX - mRightBound - getWidth();

			canvas.translate(excessHalf, 0);
			canvas.drawBitmap(leftBitmap, mLeftMatrix, mPaint);
			canvas.translate(-excessHalf, 0);
		} else if (mScrollX < mLeftBound && rightBitmap != null) {
			float excessHalf = getWidth() + mScrollX - mLeftBound;

			canvas.translate(excessHalf, 0);
			canvas.drawBitmap(rightBitmap, mRightMatrix, mPaint);
			canvas.translate(-excessHalf, 0);
		}
		super.onDraw(canvas);

		// Runs only after the frame showing the final scroll position has been drawn.
		if (mAfterDrawRunnable != null) {
			mAfterDrawRunnable.run();
			mAfterDrawRunnable = null;
		}
	}

	private void layoutLeftBitmap() {
		if (leftBitmap != null) {
			// Fitting needs the view width; until layout the work is deferred to onLayout.
			if (getWidth() <= 0) {
				mPendingLeftLayout = new LeftLayoutRunnable(this);
			} else {
				computeMatrix(new RotatableBitmap(leftBitmap), mLeftMatrix);
			}
		}
	}

	public void setLeftBitmap(Bitmap bm) {
		leftBitmap = bm;
		layoutLeftBitmap();
	}

	private void layoutRightBitmap() {
		if (rightBitmap != null) {
			if (getWidth() <= 0) {
				mPendingRightLayout = new RightLayoutRunnable(this);
			} else {
				computeMatrix(new RotatableBitmap(rightBitmap), mRightMatrix);
			}
		}
	}

	public void setRightBitmap(Bitmap bm) {
		rightBitmap = bm;
		layoutRightBitmap();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setBitmapRotated(bm, 0);
	}

	/**
	 * Updates both the ImageView and the holder; the previous bitmap goes to bitmapRecycler only
	 * if it differs from the new one and a recycler is set.
	 */
	private void setBitmapRotated(final Bitmap bm, final int rotation) {
		mBitmapChanged = true;
		super.setImageBitmap(bm);
		Drawable d = getDrawable();
		if (d != null)
			d.setDither(true);
		Bitmap old = mBitmapDisplayed.getBitmap();
		mBitmapDisplayed.setBitmap(bm);
		mBitmapDisplayed.setRotation(rotation);

		if (old != null && old != bm && bitmapRecycler != null) {
			bitmapRecycler.onBitmapReady(old);
		}
	}

	public void setBitmap(Bitmap bmp, boolean reset) {
		setBitmapHolder(new RotatableBitmap(bmp), reset);
	}

	public void setBitmapHolder(final RotatableBitmap bmp, final boolean reset) {
		// Before layout the request is stored and replayed by onLayout; only the latest call
		// survives.
		if (getWidth() <= 0) {
			mPendingSetBitmap = new ImageApplyRunnable(this, bmp, reset);
			return;
		}

		if (bmp.getBitmap() != null) {
			mAllowSideScroll = false;
			computeMatrix(bmp, mBaseMatrix);
			setBitmapRotated(bmp.getBitmap(), bmp.getRotation());

			if (ImageView.ScaleType.CENTER_CROP == mScaleType) {
				float viewWidth = (float) getWidth();
				float viewHeight = (float) getHeight();

				// Get the source bitmap's width and height
				float bmpWidth = bmp.getWidth();
				float bmpHeight = bmp.getHeight();

				float widthRatio = 0f;
				float heightRatio = 0f;

				// bmpWidth is wider than view
				if (bmpWidth * viewHeight > viewWidth * bmpHeight) {
					// Scale it and offsets to center in X
					float fx, fy, fs;
					fs = viewHeight / (float) bmpHeight;
					fx = (viewWidth - bmpWidth * fs) * 0.5f;
					fy = 0f;

					widthRatio = fx;
					heightRatio = fy;
					mTopBound = 0 + (int) (heightRatio + 0.5f);
					mBottomBound = 0 - (int) (heightRatio + 0.5f);
				} else {
					// Scale it to the view width; tall images are offset by
					// a fifth instead of being centered and allow side
					// scrolling
					float fx, fy, fs;
					fs = viewWidth / (float) bmpWidth;
					// Taller images scale to the view width. Below the 1080/810 ratio they are
					// centred; above it the image is shifted by a fifth of the overflow and the
					// top bound is four times that. For a 1000x800 view and a 1000x2000 bitmap, fy
					// is -240 and the bounds come out near -960 and 240.
					if ((bmpHeight / bmpWidth) < (1080.f / 810.f)) {
						fx = 0f;
						fy = (viewHeight - bmpHeight * fs) * 0.5f;
						heightRatio = fy;
						mTopBound = 0 + (int) (heightRatio + 0.5f);
						mBottomBound = 0 - (int) (heightRatio + 0.5f);
					} else {
						fx = 0f;
						fy = (viewHeight - bmpHeight * fs) * 0.2f;
						heightRatio = fy;
						mTopBound = 0 + (int) (4 * heightRatio + 0.5f);
						mBottomBound = 0 - (int) (heightRatio + 0.5f);
						mAllowSideScroll = true;
					}
				}

				mLeftBound = 0 + (int) (widthRatio + 0.5f);
				mRightBound = 0 - (int) (widthRatio + 0.5f);
			}

		} else {
			// A null bitmap clears the base fit and the shown image.
			mBaseMatrix.reset();
			setImageBitmap(null);
		}
		// Without reset the user's zoom and pan carry over to the new bitmap.
		if (reset) {
			mSuppMatrix.reset();
		}

		setImageMatrix(getDisplayMatrix());
		mMaxZoom = computeMaxZoom();
	}

	/**
	 * Maps the bitmap rectangle through the display matrix. Smaller than the view, it is centred;
	 * larger, it is shifted to close a gap at an edge. Height 600 with top 100 in a 1000 px view
	 * gives deltaY 200 - 100 = 100.
	 */
	protected void centerImage(boolean horizontal, boolean vertical) {
		if (mBitmapDisplayed.getBitmap() == null)
			return;

		Matrix m = getDisplayMatrix();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			RectF r = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(),
					mBitmapDisplayed.getBitmap().getHeight());
			m.mapRect(r);

			float height = r.height();
			final float viewHeight = getHeight();

			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - r.top;
			} else if (r.top > 0) {
				deltaY = -r.top;
			} else if (r.bottom < viewHeight) {
				deltaY = getHeight() - r.bottom;
			}
		}

		if (horizontal) {
			RectF r = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(),
					mBitmapDisplayed.getBitmap().getHeight());
			m.mapRect(r);

			float width = r.width();
			final float viewWidth = getWidth();

			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - r.left;
			} else if (r.left > 0) {
				deltaX = -r.left;
			} else if (r.right < viewWidth) {
				deltaX = viewWidth - r.right;
			}
		}

		translateBy(deltaX, deltaY);

		setImageMatrix(getDisplayMatrix());
	}

	protected float getMatrixValue(Matrix matrix, int valueIndex) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[valueIndex];
	}

	protected float getMatrixScaleX(Matrix matrix) {
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Reads only the X scale; the shown code scales the user matrix by equal X and Y factors.
	 */
	protected float getScale() {
		return getMatrixScaleX(mSuppMatrix);
	}

	/**
	 * Centre-crop fills the view and crops. The other layout fits the whole bitmap but at most
	 * doubles it: for a 1080x1920 view and a 300x400 bitmap the scale is min(3.6, 4.8) = 3.6,
	 * capped to 2, and it is translated by 240 and 560 to centre it.
	 */
	void computeMatrix(RotatableBitmap bmp, Matrix matrix) {
		float viewWidth = (float) getWidth();
		float viewHeight = (float) getHeight();

		// Get the source bitmap's width and height
		float bmpWidth = (float) bmp.getWidth();
		float bmpHeight = (float) bmp.getHeight();

		float widthScale = 0;
		float heightScale = 0;

		matrix.reset();

		if (ImageView.ScaleType.CENTER_CROP == mScaleType) {
			float fs;
			// bmpWidth is wider than view
			if (bmpWidth * viewHeight > viewWidth * bmpHeight) {
				// Scale it and offsets to center in X
				float fx, fy;
				fs = viewHeight / (float) bmpHeight;
				fx = (viewWidth - bmpWidth * fs) * 0.5f;
				fy = 0f;

				widthScale = fx;
				heightScale = fy;
			} else {
				// Scale it to the view width; tall images are offset by
				// a fifth instead of being centered
				float fx, fy;
				fs = viewWidth / (float) bmpWidth;
				if ((bmpHeight / bmpWidth) < (1080.f / 810.f)) {
					fx = 0f;
					fy = (viewHeight - bmpHeight * fs) * 0.5f;
				} else {
					fx = 0f;
					fy = (viewHeight - bmpHeight * fs) * 0.2f;
				}
				widthScale = fx;
				heightScale = fy;

			}

			matrix.postConcat(bmp.getRotationMatrix());
			matrix.setScale(fs, fs);
			// Centre-crop offsets are rounded to whole pixels.
			matrix.postTranslate((int) (widthScale + 0.5f),
					(int) (heightScale + 0.5f));
		} else {
			float scale = Math.min(viewWidth / bmpWidth, viewHeight / bmpHeight);
			scale = Math.min(scale, 2);
			matrix.postConcat(bmp.getRotationMatrix());
			matrix.postScale(scale, scale);
			matrix.postTranslate((viewWidth - (bmpWidth * scale)) / 2,
					(viewHeight - (bmpHeight * scale)) / 2);
		}
	}

	/**
	 * Combines the base matrix with the user transform and, when zooming is
	 * enabled, reports the resulting transform.
	 */
	protected Matrix getDisplayMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);

		// Every call sends the transform to AShareClient. Offsets are fractions of the image area,
		// which is the view minus the base margin on each side. A base X offset of 40 in a 1080
		// wide view makes the area 1000 wide, so a 100 px pan reports 0.1.
		if (mZoomEnabled) {
			// Scale comes from the user matrix only; offsets are measured from the base position.
			PhotoTransform photoTransform = new PhotoTransform();

			photoTransform.scaleX = getMatrixValue(mSuppMatrix, Matrix.MSCALE_X);
			photoTransform.scaleY = getMatrixValue(mSuppMatrix, Matrix.MSCALE_Y);

			float baseTransY = getMatrixValue(mBaseMatrix, Matrix.MTRANS_Y);

			float offsetY = getMatrixValue(mDisplayMatrix, Matrix.MTRANS_Y)
					- baseTransY;
			float actualHeight = (getHeight() - baseTransY * 2);
			float baseTransX = getMatrixValue(mBaseMatrix, Matrix.MTRANS_X);

			float offsetX = getMatrixValue(mDisplayMatrix, Matrix.MTRANS_X)
					- baseTransX;
			float actualWidth = getWidth() - baseTransX * 2;

			photoTransform.transXRatio = offsetX / actualWidth;
			photoTransform.transYRatio = offsetY / actualHeight;
			photoTransform.orientation = mOrientation;
			photoTransform.newPicture = mBitmapChanged;
			// Scales within 0.001 above 1, or any scale below 1, are reported with zero offsets.
			if (photoTransform.scaleX - 1.0f <= 0.001f
					&& photoTransform.scaleY - 1.0f <= 0.001f) {
				// reset the position
				photoTransform.transXRatio = 0;
				photoTransform.transYRatio = 0;
				AShareClient.updateMatrix(photoTransform);
			} else
				AShareClient.updateMatrix(photoTransform);
		}

		return mDisplayMatrix;
	}

	protected float computeMaxZoom() {

		if (mBitmapDisplayed.getBitmap() == null)
			return 1F;

		// Allows up to four times the larger bitmap-to-view ratio: a 4000x3000 bitmap in a
		// 1000x1500 view gives max(4, 2) * 4 = 16.
		float fw = (float) mBitmapDisplayed.getWidth() / (float) mViewWidth;
		float fh = (float) mBitmapDisplayed.getHeight() / (float) mViewHeight;
		float max = Math.max(fw, fh) * 4;
		return max;
	}

	/**
	 * Scales the user matrix by target over current scale about the given point, then recentres;
	 * going from scale 2 to 1 applies 0.5.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}

		float oldScale = getScale();
		float deltaScale = scale / oldScale;

		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
		centerImage(true, true);
	}

	protected void zoomToCenter(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}

	protected void zoomIn(float scale) {
		if (getScaleType() == ScaleType.CENTER_CROP
				|| mBitmapDisplayed.getBitmap() == null) {
			return;
		}

		// Displayed size before zooming, raised to at least the view size, so only growth beyond
		// the view widens the bounds.
		float W = mBitmapDisplayed.getWidth()
				* getMatrixScaleX(mBaseMatrix)
				* getMatrixScaleX(mSuppMatrix);
		float H = mBitmapDisplayed.getHeight()
				* getMatrixScaleX(mBaseMatrix)
				* getMatrixScaleX(mSuppMatrix);

		if (W < getWidth()) {
			W = getWidth();
		}

		if (H < getHeight()) {
			H = getHeight();
		}

		if (getScale() >= mMaxZoom) {
			return;
		}
		float cx = (float) getWidth() / 2;
		float cy = (float) getHeight() / 2;

		mSuppMatrix.postScale(scale, scale, cx, cy);
		setImageMatrix(getDisplayMatrix());

		int bitmapWidth = mBitmapDisplayed.getWidth();
		int bitmapHeight = mBitmapDisplayed.getHeight();

		float baseScale = getMatrixScaleX(mBaseMatrix);
		float userScale = getMatrixScaleX(mSuppMatrix);

		float addW = bitmapWidth * baseScale * userScale - W;
		float addH = bitmapHeight * baseScale * userScale - H;
		if (addW > 0) {
			// Splits the extra width between the right and left bounds by where the view centre
			// lies: width 1000, W 1000, zero bounds and zero scroll give 0.5, so 1000 extra px
			// adds 500 on each side.
			float rb = (getWidth() / 2 + (mRightBound - mScrollX)) / W;
			mRightBound += (addW) * rb;
			mLeftBound -= (addW) * (1 - rb);
		}
		if (addH > 0) {
			float tb = (getHeight() / 2 + (mBottomBound - mScrollY)) / H;
			mBottomBound += (addH) * tb;
			mTopBound -= (addH) * (1 - tb);
		}
	}

	protected void zoomOut(float scale) {
		if (getScaleType() == ScaleType.CENTER_CROP
				|| mBitmapDisplayed.getBitmap() == null) {
			return;
		}

		// 1.计算出增加前图片的宽高
		// MScaleX*Scale为X方向固有的伸缩平移矩阵所缩放的比例
		// MScaleY*Scale为Y方向固有的伸缩平移矩阵所缩放的比例
		// 默认情况下，MScaleX等于MScaleY
		// 乘积系数就是Scale。mBitmapDisplayed.getWidth()等为原始图片的宽高
		// 所以整体乘积就是mBitmapDisplayed.getWidth()*MScaleX*Scale。依次为图片的宽高
		float W = mBitmapDisplayed.getWidth()
				* getMatrixScaleX(mBaseMatrix)
				* getMatrixScaleX(mSuppMatrix);
		float H = mBitmapDisplayed.getHeight()
				* getMatrixScaleX(mBaseMatrix)
				* getMatrixScaleX(mSuppMatrix);

		if (W < getWidth()) {
			W = getWidth();
		}
		if (H < getHeight()) {
			H = getHeight();
		}

		// 2.计算出扩张的中心点
		float cx = (float) getWidth() / 2;
		float cy = (float) getHeight() / 2;

		// 先计算要缩小的宽高，如果小于最小宽高，则直接恢复到最小
		Matrix nm = new Matrix(mSuppMatrix);
		// A trial matrix checks the result first: user scale 1.5 divided by 2 would be 0.75, below
		// 1, so the scale is set to exactly 1 instead.
		nm.postScale(1 / scale, 1 / scale, cx, cy);
		float rs = getMatrixScaleX(nm);
		if (rs < 1) {
			mSuppMatrix.setScale(1f, 1f, cx, cy);
		} else {
			mSuppMatrix.postScale(1 / scale, 1 / scale, cx, cy);
		}
		setImageMatrix(getDisplayMatrix());

		// 3.计算扩展增加的宽高
		int bitmapWidth = mBitmapDisplayed.getWidth();
		int bitmapHeight = mBitmapDisplayed.getHeight();

		float baseScale = getMatrixScaleX(mBaseMatrix);
		float userScale = getMatrixScaleX(mSuppMatrix);

		float addW = W - bitmapWidth * baseScale * userScale;
		float addH = H - bitmapHeight * baseScale * userScale;

		if (addW > 0 || addH > 0) {
			// 4.根据中心点来计算增加的上下左右的范围
			float rb = (getWidth() / 2 + (mRightBound - mScrollX)) / W;
			// 重新计算上下左右的范围
			mRightBound -= (addW) * rb;
			mLeftBound += (addW) * (1 - rb);

			float tb = (getHeight() / 2 + (mBottomBound - mScrollY)) / H;
			mBottomBound -= (addH) * tb;
			mTopBound += (addH) * (1 - tb);
			boolean horizontal = false;
			boolean vertical = false;
			// A bound crossing zero means the image no longer exceeds the view on that axis, so
			// that axis is reset and centred; otherwise the image is snapped back inside the
			// narrowed bounds unless a pinch is running.
			if (mRightBound < 0 || mLeftBound > 0 || mBottomBound < 0
					|| mTopBound > 0) {
				if (mRightBound < 0 || mLeftBound > 0) {
					mScrollX = 0;
					mRightBound = 0;
					mLeftBound = 0;
					horizontal = true;
				}
				if (mBottomBound < 0 || mTopBound > 0) {
					mScrollY = 0;
					mBottomBound = 0;
					mTopBound = 0;
					vertical = true;
				}

				centerImage(horizontal, vertical);
			} else {
				if (!mScaling) {
					startFling();
				}
			}
		}
	}

	/**
	 * Changes only the user matrix; translateAndUpdate also pushes the result to the ImageView
	 * and, with zoom on, reports it.
	 */
	protected void translateBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
	}

	protected void translateAndUpdate(float dx, float dy) {
		translateBy(dx, dy);
		setImageMatrix(getDisplayMatrix());
	}

	final void resetScroll() {
		mScrollX = 0;
		mScrollY = 0;
		mLeftBound = 0;
		mRightBound = 0;
		mTopBound = 0;
		mBottomBound = 0;
	}

	@Override
	public void onScrollFinished() {
		if (mOverscrollSide == 1) {
			mAfterDrawRunnable = new ShowLeftBitmapRunnable(this);
		} else if (mOverscrollSide == 2) {
			mAfterDrawRunnable = new ShowRightBitmapRunnable(this);
		}
	}

	@Override
	public void onFlingFinished() {
	}

	public void setImageTouchListener(ImageTouchListener listener) {
		this.listener = listener;
	}

}
