/*
 * Computes scroll positions over time for two motions under constant deceleration: a fling clamped
 * to min and max bounds, and a scroll that comes to rest exactly on a target. Callers start one
 * with fling or startScroll, then poll computeScrollOffset each frame and read getCurrX and
 * getCurrY. Once the elapsed time reaches the duration, the position snaps to the final point and
 * the ScrollListener hears which motion ended. extendFling raises the deceleration of a running
 * fling.
 */
package com.gartalin.airshare.media;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
	/**
	 * Selects the branch in computeScrollOffset; fling sets 1 and startScroll sets 2.
	 */
	private int mMode;
	
	private int startX;
	private int startY;
	private int finalX;
	private int finalY;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int currX;
	private int currY;
	private long mStartTime;
	private int mDuration;
	private float startVelocity;
	private float deceleration;
	/**
	 * Unit direction of travel, set by fling or startScroll and reused by extendFling.
	 */
	private float cosAngle = 0.0f;
	private float sinAngle = 1.0f;
	private float distanceX;
	private float distanceY;
	
	private float viscousScale;
	private float viscosity;
	private float invDuration;
	
	private boolean mFinished = true;
	private Interpolator mInterpolator;
	/**
	 * Base deceleration in px/s²; fling uses it as is, startScroll triples it and extendFling
	 * multiplies it by 11.
	 */
	private final float friction;
	private final int flingFactor;//速度调整因子
	private final int springFactor;//速度调整因子
	
	private ScrollListener listener;

	public FlingScroller(Context context) {
		this(context, null,0);
	}
	
	public FlingScroller (Context context, float deceleration) {
        this(context, null, deceleration);
    }

    public FlingScroller(Context context, Interpolator interpolator, float deceleration) {
        mInterpolator = interpolator;
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        if (deceleration == 0.0f) {
        	deceleration = SensorManager.GRAVITY_EARTH;
		}
        // Converts m/s² to px/s² as 39.37 inches per metre times pixels per inch, with density 1
        // meaning 160 ppi; at density 2, 9.80665 becomes about 123,550 px/s² before the friction
        // scaling.
        deceleration *= 39.37f * ppi; // pixels/sec^2
        friction = deceleration * ViewConfiguration.getScrollFriction();
        this.deceleration = friction;
        flingFactor = 10;
        springFactor = 2;
    }
	
	public final boolean isFinished () {
        return mFinished;
    }
	
	public final void forceFinished (boolean finished) {
        mFinished = finished;
    }
	
	public final int getCurrX () {
        return currX;
    }
	
	public final int getCurrY () {
        return currY;
    }
	
	public float getCurrVelocity () {
        // With timePassed in ms, this subtracts a*t with t in seconds. For example, v=1000,
        // a=2000 and 250 ms give 500.
        return startVelocity - deceleration * timePassed() / 1000.0f;
    }
	
	/**
	 * Returns false only once finished; the call that ends a motion still returns true, so callers
	 * poll until false.
	 */
	public boolean computeScrollOffset () {
        if (mFinished) {
            return false;
        }

        long systemClock = AnimationUtils.currentAnimationTimeMillis();
        int timePassed = (int)(systemClock - mStartTime);

        if (timePassed < mDuration) {
        	float distanceCoef;
            switch (mMode) {
            case 0:
                float sc = (float) timePassed * invDuration;
                if (mInterpolator == null)
                    distanceCoef = viscousFluid(sc);
                else 
                	distanceCoef = mInterpolator.getInterpolation(sc);
                currX = startX + Math.round(distanceX * distanceCoef);
                currY = startY + Math.round(distanceY * distanceCoef);
                if (currX == finalX && currY == finalY) {
                	mFinished =true;
                }
                break;
            case 1:
                // s = v*t - a*t²/2 along the fling direction; v=2000 px/s, a=4000 and t=0.25 s
                // give 500-125=375 px.
                float timePassedSeconds = timePassed / 1000.0f;
                float distance = startVelocity * timePassedSeconds
                        - (deceleration * timePassedSeconds * timePassedSeconds / 2.0f);
                currX = startX + Math.round(distance * cosAngle);
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);
                currY = startY + Math.round(distance * sinAngle);
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);
                // Both axes can reach the final point before the duration runs out when a bound
                // stops the fling early.
                if (currX == finalX && currY == finalY) {
                	mFinished = true;
                	if (listener!=null) {
                		listener.onFlingFinished();
    				}
				}
                break;
            case 2:
            	float t = timePassed / 1000.0f;
                float dis = startVelocity * t
                        - (deceleration * t * t / 2.0f);
                currX = startX + Math.round(dis * cosAngle);
                currY = startY + Math.round(dis * sinAngle);
                if (currX == finalX && currY == finalY) {
                	mFinished = true;
                	if (listener!=null) {
                		listener.onScrollFinished();
    				}
				}
                break;
            }
        } else {
            // Time is up, so the position snaps to the end; mode 0 ends without a listener call.
            currX = finalX;
            currY = finalY;
            mFinished = true;
            if(listener!=null){
            	if (mMode==1) {
            		listener.onFlingFinished();
				}else if(mMode==2){
					listener.onScrollFinished();
				}
            }
        }
        return true;
    }
	
    @SuppressWarnings({"JavaDoc"})
    public void fling (int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        deceleration = friction;
        mMode = 1;
        mFinished = false;

        float velocity = (float) Math.hypot(velocityX, velocityY);

        startVelocity = velocity;
        // The time for speed to reach zero is v/a, in ms; 3000 px/s at 6000 px/s² gives 500 ms.
        mDuration = (int) (1000 * velocity / deceleration); // ms
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // With zero velocity both factors stay 1, but totalDistance is 0, so the final point is
        // the start.
        cosAngle = 1.0f;
        sinAngle = 1.0f;
        if (velocity != 0.0f) {
            cosAngle = velocityX / velocity;
            sinAngle = velocityY / velocity;
        }

        // Stopping distance is v²/(2a); 3000 px/s at 6000 gives 750 px, which is then split across
        // the axes and clamped.
        int totalDistance = (int) (velocity * velocity / (2 * deceleration));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * cosAngle);
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * sinAngle);
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }
    
    /**
     * Acts once per fling: it restarts from the current position and speed with 11 times the
     * friction, so the fling stops sooner.
     */
    public void extendFling() {
    	if (mMode!=1||deceleration==friction+friction*flingFactor) {
			return;
		}
    	mMode = 1;
    	mFinished = false;
    	startX = this.getCurrX();
    	startY = this.getCurrY();
    	
    	// Read before deceleration and mStartTime change, because getCurrVelocity uses both.
    	startVelocity = this.getCurrVelocity();
    	deceleration = friction + friction*flingFactor;
    	mDuration = (int) (1000*startVelocity/deceleration);
    	mStartTime = AnimationUtils.currentAnimationTimeMillis();
    	
    	int totalDistance = (int) (startVelocity*startVelocity/(2*deceleration));
    	finalX = startX +Math.round(totalDistance *cosAngle);
    	finalX = Math.min(finalX, maxX);
    	finalX = Math.max(finalX, minX);
    	finalY = startY + Math.round(totalDistance *sinAngle);
    	finalY = Math.min(finalY, maxY);
    	finalY = Math.max(finalY, minY);
    }
    
    private float viscousFluid(float x){
      x *= viscosity;
      if (x < 1.0f) {
        x -= (1.0f - (float)Math.exp(-x));
      } else {
        float start = 0.36787945f;
        x = 1.0f - (float)Math.exp(1.0f - x);
        x = start + x * (1.0f - start);
      }
      x *= viscousScale;
      return x;
    }
    
    /**
     * Jumps to the end without notifying the listener.
     */
    public void abortAnimation () {
        currX = finalX;
        currY = finalY;
        mFinished = true;
    }
    
    public int timePassed () {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        return (int)(time - mStartTime);
    }
    
    public void setListener(ScrollListener listener) {
		this.listener = listener;
	}
    
    /**
     * Moves by (dx, dy) from (startX, startY) and comes to rest exactly on the target. No bounds
     * apply.
     */
    public void startScroll(float dx, int startX, float dy, int startY) {
		// The duration solves d = a*t²/2 for t, and the start speed a*t brings the motion to rest
		// after d; d=300 and a=6000 give 316 ms and about 1896 px/s.
		deceleration = friction+friction*springFactor;
		mMode = 2;
		this.forceFinished(false);
		float distance = (float) Math.hypot(dx, dy);
		
		mDuration = (int) ((float) Math.sqrt(2*distance/deceleration)*1000);
		startVelocity = mDuration*deceleration/1000;
		this.startX = startX;
		this.startY = startY;
		// When dx and dy are both 0, both stay 1, as in fling; the target is then the start.
		cosAngle = distance == 0.0f ? 1.0f : dx/distance;
		sinAngle = distance == 0.0f ? 1.0f : dy/distance;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		
		// computeScrollOffset snaps here at timeout, which absorbs the rounding of the duration.
		finalX = Math.round(startX + distance*cosAngle);
		finalY = Math.round(startY + distance*sinAngle);
	}
}
