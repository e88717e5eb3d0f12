/*
 * Turns touches and device motion into remote-control messages sent through a ControlClient.
 * onTouchEvent passes each event to a GestureDetector for clicks, then by mode sends absolute
 * positions scaled to the remote size, relative moves boosted by finger speed, or two-finger
 * positions. In mode 1 a sensor listener is registered, and SensorHandler passes filtered samples
 * to onGyroSample or onOrientationSample, which send tilt-driven moves. The scale factors are only
 * meaningful once both setRemoteSize and onLayout have run. release unregisters the sensor and
 * recycles the velocity trackers.
 */
package com.gartalin.aircontrol.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.gartalin.aircontrol.R;
import com.gartalin.remote.ControlClient;
import com.gartalin.remote.MessageBuilder;

public class TouchPadView extends View{
    static final String TAG = "TouchPadView";
    private ControlClient controlClient;
    private int viewWidth;
    private int viewHeight;
    /**
     * Static, so every instance shares the remote size; onLayout reapplies it to the new view
     * size.
     */
    private static int remoteWidth;
    private static int remoteHeight;
	private RectF viewBounds;
    private Paint mPaint;
    private Paint fillPaint;
    private Paint textPaint;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    
    private Rect textBounds;
    private String labelText;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float speedLow;
    private float speedMid;
    private float speedHigh;
    private float scaleX;
    private float scaleY;
    /**
     * Written by GestureHandler on show press and cleared on ACTION_DOWN; tells ACTION_UP to send
     * the button release.
     */
    boolean longPressActive = false;
    /**
     * 2 sends absolute pointer positions, 1 keeps the sensor registered, and any other value uses
     * relative finger moves.
     */
    int mMode = 0;
    private float cursorX;
    private float cursorY;
    private float lastTouchX;
    private float lastTouchY;
    private float deltaX;
    private float deltaY;
    private VelocityTracker mVelocityTracker;

	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorEventListener sensorListener;
	private VelocityTracker sensorVelocityTracker;
	boolean hasGyro = false;
	private boolean firstSample = true;
    /**
     * Last filtered sensor sample, read by SensorHandler as the previous value for smoothing and,
     * on the orientation path, used as the baseline for deltas.
     */
    float mX;
    float mY;
    float mZ;
    private long downTime;
    private float sensorDeltaX;
    private float sensorDeltaY;
    private float tiltThresholdX = 0.03f;
    private float tiltThresholdY = 0.045f;
    private final float tiltSensitivity = -30f;
    private final float mAlpha = 0.8f;
    /**
     * Counts quiet orientation samples; starting at 10 makes the first motion above the threshold
     * begin a new velocity stroke with ACTION_DOWN.
     */
    private int idleCount = 10;
    
    private boolean sensorRegistered = false;

	/**
	 * Only the orientation path gets a velocity tracker, because onGyroSample sends scaled rates
	 * directly.
	 */
	private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        Log.d(TAG, "init : Velocity = (" + minFlingVelocity + ", " + maxFlingVelocity + ")");
        // Speed tiers in pixels per second, compared with the velocity magnitude in
        // applyFlingBoost.
        speedLow = 100f;
        speedMid = 1000f;
        speedHigh = 2000f;
    	mPaint = new Paint();
    	mPaint.setStyle(Paint.Style.STROKE);
    	int strokeWidth = 2;
    	mPaint.setStrokeWidth((float)strokeWidth);
    	mPaint.setColor(Color.BLUE);
    	
    	fillPaint = new Paint();
    	fillPaint.setStyle(Paint.Style.FILL);
    	fillPaint.setColor(Color.GRAY);
    	
    	float density = getResources().getDisplayMetrics().density;
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setTextSize(density * 28);
        textPaint.setStrokeWidth(density * 2);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0x50808080);

    	gestureListener = new GestureHandler(this);
    	gestureDetector = new GestureDetector(gestureListener);
    	
    	sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    	hasGyro = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        if (hasGyro) {
        	sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        } else {        	
        	sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        	if (sensorVelocityTracker == null) {
        		sensorVelocityTracker = VelocityTracker.obtain();
        		Log.d(TAG, "init: " + sensorVelocityTracker);
        	}        	
        }
	}
    
    public void release() {
    	// The guard keeps a second release, or a release outside mode 1, from unregistering again.
    	if (sensorRegistered) {
    		sensorManager.unregisterListener(sensorListener);
    		sensorRegistered = false;
    	}
        if (mVelocityTracker != null) {
        	mVelocityTracker.recycle();
        	mVelocityTracker = null;
        }
        if (sensorVelocityTracker != null) {
        	sensorVelocityTracker.recycle();
        	sensorVelocityTracker = null;
        }
    }

    /**
     * Only mode 1 keeps the sensor listener registered. Resetting
     * firstSample makes the next orientation sample the baseline.
     */
    public void setMode(int mode) {
    	mMode = mode;
    	// The sensorRegistered check keeps repeated setMode(1) calls from registering the listener
    	// twice.
    	if (mMode == 1 && sensorRegistered == false) {
    		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    		sensorRegistered = true; 
    		firstSample = true;
        } else if (mMode != 1 && sensorRegistered == true){
    		sensorManager.unregisterListener(sensorListener);
    		sensorRegistered = false;
        }       
    }
    
    public void setRemoteSize(int width, int height) {
    	remoteWidth = width;
    	remoteHeight = height;
        // Example: a remote 1920 wide on a view 960 wide gives scaleX 2. Before layout viewWidth
        // is 0, and onLayout repeats this once the size is known.
        scaleX = (float)remoteWidth / (float)viewWidth;
        scaleY = (float)remoteHeight / (float)viewHeight;
    }
    
    public void setControlClient(ControlClient client) {
    	controlClient = client;
    }
    
    void sendCommand(final byte[] data) {
    	// Messages are dropped without error until setControlClient is called.
    	if (controlClient != null) {
    		controlClient.sendBytes(data);
    	}
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        viewBounds = new RectF(0, 0, viewWidth, viewHeight);
        // The local cursor starts centred; cap clamps it, but it is never sent.
        cursorX = viewWidth/2;
        cursorY = viewHeight/2;
    	setRemoteSize(remoteWidth, remoteHeight);
    }	
    
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
			Log.d(TAG, "onTouchEvent: " + mVelocityTracker);
		}
		mVelocityTracker.addMovement(event);
	    gestureDetector.onTouchEvent(event);

	    final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK){
		  case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
		    // A new touch forgets any earlier long press, so onSingleTapConfirmed sends its own
		    // click.
		    longPressActive = false;
		    if (mMode == 2) {
		    	// The remote's first coordinate comes from the flipped y and the second from x.
		    	// Example: remoteHeight 1080, scaleY 2 and y 100 give 1080 - 200 = 880.
		    	sendCommand(MessageBuilder.buildPointerEvent((int)((remoteHeight-y*scaleY)), (int)(x*scaleX)));
		    }
			break;
		  case MotionEvent.ACTION_UP:
			// The tracker lasts one gesture; the next event obtains a fresh one at the top of this
			// method.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			if (mMode == 2) {
			    sendCommand(MessageBuilder.buildHeartbeat());
			} else if (longPressActive) {
				sendCommand(MessageBuilder.buildButtonEvent(0));
			}
			break;
		  case MotionEvent.ACTION_MOVE:
		    // With two or more fingers outside mode 1, the first two pointers go as absolute
		    // remote positions in the same flipped layout as single-pointer messages.
		    if (event.getPointerCount() > 1 && mMode != 1) {		    	
			      int id1 = event.getPointerId(0);
			      int id2 = event.getPointerId(1);
			      int p1 = event.findPointerIndex(id1);
			      int p2 = event.findPointerIndex(id2);
			      int y1 = (int)((remoteHeight-event.getY(p1)*scaleY));
			      int x1 = (int)(event.getX(p1)*scaleX);
			      int y2 = (int)((remoteHeight-event.getY(p2)*scaleY));
			      int x2 = (int)(event.getX(p2)*scaleX);
			      byte[] data = MessageBuilder.buildMultiEvent(y1, x1, y2, x2);
			      sendCommand(data);
		    } else if (mMode == 2) {
			    lastTouchX = x;
			    lastTouchY = y;
			    cursorX = x;
			    cursorY = y;
			    sendCommand(MessageBuilder.buildPointerEvent((int)((remoteHeight-y*scaleY)), (int)(x*scaleX)));
		    } else {
			    // Relative path: deltas start as raw pixel changes and are then scaled by finger
			    // speed.
			    deltaX = x - lastTouchX;
			    deltaY = y - lastTouchY;
			    lastTouchX = x;
			    lastTouchY = y;
	
			    applyFlingBoost();
			    
			    cursorX += deltaX;
			    cursorY += deltaY;
			    
			    cap();
			    // Modes 0 and 1 send (dx, dy); other modes rotate the move to (-dy, dx).
			    if (deltaX != 0.0f || deltaY != 0.0f) {
	                sendCommand(mMode != 0 && mMode != 1 ?
	                		MessageBuilder.buildMoveEvent((int)-deltaY, (int)deltaX) :
	                			MessageBuilder.buildMoveEvent((int)deltaX, (int)deltaY));
			    }
		    }
			break;
		  case MotionEvent.ACTION_POINTER_UP:
		    // Lifting one of several fingers sends a heartbeat rather than a position.
		    sendCommand(MessageBuilder.buildHeartbeat());
			break;
		  case MotionEvent.ACTION_POINTER_DOWN:
			  if (mMode != 1) {
			      int id1 = event.getPointerId(0);
			      int id2 = event.getPointerId(1);
			      int p1 = event.findPointerIndex(id1);
			      int p2 = event.findPointerIndex(id2);
			      int y1 = (int)((remoteHeight-event.getY(p1)*scaleY));
			      int x1 = (int)(event.getX(p1)*scaleX);
			      int y2 = (int)((remoteHeight-event.getY(p2)*scaleY));
			      int x2 = (int)(event.getX(p2)*scaleX);
			      sendCommand(MessageBuilder.buildMultiEvent(y1, x1, y2, x2));
			  }
			  break;
		  default:
		    break;
		  }
		invalidate();
	    return true;
	  }
	
	private void applyFlingBoost() {
    	VelocityTracker vt = mVelocityTracker;
		// Velocity is in pixels per second, capped at the platform's maximum fling velocity.
		// Example: vX 1200 and vY 0 give 1200, above speedMid, so a 5 pixel delta becomes 20.
		vt.computeCurrentVelocity(1000, maxFlingVelocity);
		float vX = vt.getXVelocity();
		float vY = vt.getYVelocity();
		float len = (float)Math.sqrt(vX*vX + vY*vY);
		if (len > speedHigh) {
			deltaX *= 8; deltaY *= 8;
		} else if (len > speedMid) {
			deltaX *= 4; deltaY *= 4;
		} else if (len > speedLow) {
		    deltaX *= 2; deltaY *= 2;
		}
	}
	
	/**
	 * Keeps the local cursor inside the view; the deltas already computed are not changed.
	 */
	private void cap() {
	    if (cursorX < 0) cursorX = 0;
	    if (cursorX > viewWidth) cursorX = viewWidth;
	    if (cursorY < 0) cursorY = 0;
	    if (cursorY > viewHeight) cursorY = viewHeight;
	}
	
	/**
	 * Stores the filtered rates as mX, mY and mZ, so SensorHandler smooths the next sample against
	 * them.
	 */
	final void onGyroSample(float pmX, float pmY, float pmZ) {
		this.mX = pmX;
		this.mY = pmY;
		this.mZ = pmZ;
		// Example: a filtered x rate of 0.5 passes the 0.03 threshold and, in mode 1, sends a move
		// of -15, since tiltSensitivity is -30.
		if (Math.abs(pmX) > tiltThresholdX || Math.abs(pmY) > tiltThresholdY) {
			idleCount = 0;
			if (mMode == 1) {
		        sendCommand(MessageBuilder.buildMoveEvent((int) (tiltSensitivity * mX), (int) (tiltSensitivity * mY)));
			}
		} else if (idleCount < 0) {
			idleCount++;
			if (mMode == 1) {
		        sendCommand(MessageBuilder.buildMoveEvent((int) (tiltSensitivity * mX), (int) (tiltSensitivity * mY)));
			}
		}
	}
	
	final void onOrientationSample(float pmX, float pmY, float pmZ) {
		// The first sample after setMode(1) becomes the baseline, so its delta is zero.
		if (firstSample) {
			this.mX = pmX;
			this.mY = pmY;
			this.mZ = pmZ;
			firstSample = false;
		}
		sensorDeltaX = pmX - this.mX;
		sensorDeltaY = pmY - this.mY;
		// keep the heading delta within [-180, 180]
		if (sensorDeltaX > 180) {
			sensorDeltaX -= 360;
			// pmX is shifted too, so the stored heading stays continuous with the next sample.
			// Example: 10 then 350 gives 340, corrected to -20, and pmX becomes -10.
			pmX -= 360;
		} else if (sensorDeltaX < -180) {
			sensorDeltaX += 360;
			pmX += 360;
		}
		// A change above half a unit on either axis counts as motion, resets the idle count and
		// moves the baseline.
		if (Math.abs(sensorDeltaX) > 0.5 || Math.abs(sensorDeltaY) > 0.5) {
			this.mX = pmX;
			this.mY = pmY;
			this.mZ = pmZ;
			final long snsrTm = SystemClock.uptimeMillis();
			final MotionEvent event;
			// After 10 quiet samples a new stroke starts with ACTION_DOWN, so the tracker does not
			// blend it with the previous one.
			if (idleCount >= 10) {
				downTime = snsrTm;
				event = MotionEvent.obtain(downTime, snsrTm, MotionEvent.ACTION_DOWN, pmX, pmY, 0);
			} else {
				event = MotionEvent.obtain(downTime, snsrTm, MotionEvent.ACTION_MOVE, pmX, pmY, 0);
			}
			// The synthetic event uses heading and pitch as coordinates and is recycled once the
			// tracker has recorded it.
			sensorVelocityTracker.addMovement(event);
			event.recycle();
			// Replaces sensorDeltaX and sensorDeltaY with half the tracked velocity, so the
			// message below carries that value, not the raw angle change. Example: 40 per second
			// gives 20.
			updateSensorVelocity();
			idleCount = 0;
			if (mMode == 1) {
		        sendCommand(MessageBuilder.buildMoveEvent((int) sensorDeltaX, (int) sensorDeltaY));
			}
		} else if (idleCount < 10) {
			this.mX = pmX;
			this.mY = pmY;
			this.mZ = pmZ;
			idleCount++;
			final long snsrTm = SystemClock.uptimeMillis();
			final MotionEvent event;
			if (idleCount < 10) {
				event = MotionEvent.obtain(downTime, snsrTm, MotionEvent.ACTION_MOVE, pmX, pmY, 0);
			} else {
				// The tenth quiet sample ends the stroke with ACTION_UP.
				event = MotionEvent.obtain(downTime, snsrTm, MotionEvent.ACTION_UP, pmX, pmY, 0);
			}
			sensorVelocityTracker.addMovement(event);
			event.recycle();
			updateSensorVelocity();
			if (mMode == 1) {
		        sendCommand(MessageBuilder.buildMoveEvent((int) sensorDeltaX, (int) sensorDeltaY));
			}
		}
	
	}
	
    private void updateSensorVelocity() {
    	sensorVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
    	// Units per second of the synthetic coordinates, capped at maxFlingVelocity, then halved.
    	sensorDeltaX = sensorVelocityTracker.getXVelocity() / 2;
    	sensorDeltaY = sensorVelocityTracker.getYVelocity() / 2;
    }
	
	public TouchPadView(Context context) {
		super(context);
        // setMode registers this listener, so it is created in every constructor before the view
        // can be used.
        sensorListener = new SensorHandler(this);
		init(context);
	}
	
	public TouchPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
        sensorListener = new SensorHandler(this);
		init(context);
	}
	
	public TouchPadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        sensorListener = new SensorHandler(this);
		init(context);
	}
	
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        textBounds = new Rect();    
        Resources res = getResources();
        labelText = res.getString(R.string.handletitle);
        // Measured once here so onDraw does not measure on every frame.
        textPaint.getTextBounds(labelText, 0 , labelText.length(), textBounds);  
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (labelText != null && textBounds != null) {
			// Centres the label, with x from the width difference and the baseline half the text
			// height below the middle. Example: height 400 and text height 40 give a baseline of
			// 220.
			canvas.drawText(labelText, (getWidth()-textBounds.width())/2, (getHeight()+textBounds.height())/2, textPaint);
		}
    }
}
