/*
 * Draws a scrollable grid whose cells are painted by a GridDataSource, scrolling along the single
 * axis chosen by orientation, and turns touch drags, flings and D-pad keys into scroll offsets and
 * selection changes. updateLayoutMetrics derives rows, columns, content size and scroll bounds
 * from the view size and the adapter's item size, and getItemAt, drawItems and scrollToItem all
 * reuse that same cell geometry. Touch moves change mScrollX or mScrollY directly, a release hands
 * off to FlingScroller, and each onDraw advances the scroller through computeFlingScroll before
 * painting the background, items and scrollbar. The bounds leave an eighth of the view as
 * overscroll room, and snapToBounds springs the content back into range. Selection is held by the
 * adapter; the view reads the selected index and reports new ones to it.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.gartalin.airshare.media.FlingScroller;
import com.gartalin.airshare.media.ScrollListener;

import java.util.Timer;

/**
 * Registers itself as its own click and long-click listener and as the scroller's listener, so
 * View's built-in tap detection and the scroller's callbacks come back into this class.
 */
public class WmtGridView extends View implements View.OnClickListener, View.OnLongClickListener, ScrollListener
{
    /**
     * Filled behind the items when there is no background bitmap or the bitmap has no size.
     */
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Drawn in the overscroll gap before the first item (left in horizontal mode, top in
     * vertical), only when tileMode is 1.
     */
    private Bitmap leftEdgeBitmap;
    /**
     * Drawn in the overscroll gap after the last item (right or bottom), only when tileMode is 1.
     */
    private Bitmap rightEdgeBitmap;
    /**
     * Tiled behind the items, either fixed or shifted with the scroll offset depending on
     * tileMode.
     */
    private Bitmap backgroundBitmap;
    
    /**
     * Set only by setContentPadding and read by the metrics, hit-testing and drawing code; View's
     * own padding does not enter these sums.
     */
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    
    // 0 scrolls horizontally, anything else vertically
    private int orientation = 0;
    /**
     * Supplies item count, item size (-1 meaning the full padded extent on that axis), selection
     * state and the drawing of each cell; reads of it are guarded by a null check or reached only
     * after getItemAt, which returns -1 without it.
     */
    private GridDataSource adapter;
    private int childCount = 0;
    
    /**
     * Runs both flings and the spring-back animations started by snapToBounds; its position is
     * copied into mScrollX and mScrollY by computeFlingScroll and onFlingFinished.
     */
    private FlingScroller scroller;
    GridItemListener clickListener;
    ItemLongClickListener longClickListener;
    private boolean pressed = false;
    /**
     * moved and selectionChanged keep the scrollbar fully visible in onDraw; moved turns true once
     * a drag passes 10 px from the down point.
     */
    private boolean moved = false;
    private boolean selectionChanged = false;
    private Context mContext;
    
    /**
     * Pixel offset of the content along the scroll axis; negative, or past the last full page,
     * while overscrolled.
     */
    private int mScrollX;
    private int mScrollY;
    
    /**
     * Fling limits that include the overscroll margin, from minus an eighth of the view to the
     * last full page plus an eighth; the axis not in use has both bounds at 0.
     */
    private int minScrollX;
    private int maxScrollX;
    private int minScrollY;
    private int maxScrollY;
    
    /**
     * In horizontal mode lineCount is the number of rows and spanCount the number of columns; in
     * vertical mode spanCount is columns and lineCount rows.
     */
    private int spanCount;
    private int lineCount;
    
    /**
     * Cells that fit the view: the cross axis rounds down (at least 1), the scroll axis rounds up
     * so a partly visible cell counts.
     */
    private int visibleColumns;
    private int visibleRows;
    
    /**
     * Thumb length in pixels; 0 hides the scrollbar.
     */
    private int scrollbarLength;
    private int contentWidth;
    private int contentHeight;
    
    // 0 keeps the background fixed, anything else scrolls it with the content
    private int tileMode = 1;
    /**
     * Gap placed on each side of every cell across the scroll axis, so leftover space is shared
     * evenly between cells.
     */
    private float itemOffsetX;
    private float itemOffsetY;
    
    Paint scrollbarPaint;
    Paint mPaint;
    /**
     * Item index to scroll to once the view has a size and an adapter; 0 doubles as nothing
     * pending.
     */
    private int pendingPosition;
    private int touchSlop;
    /**
     * System thresholds in pixels per second: a release below the minimum does not fling, and
     * tracked speeds are capped at the maximum.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;
    
    private Timer mTimer;
    
    public WmtGridView(Context context)
    {
        super(context);
        
        init(context);
    }
    
    public WmtGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init(context);
    }
    
    public WmtGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        init(context);
    }
    
    private void init(Context context)
    {
        mContext = context;
        mPaint = new Paint();
        
        scrollbarPaint = new Paint();
        
        scrollbarPaint.setColor(Color.LTGRAY);
        
        // alpha is already 255 here, since field initializers run before the constructor body
        // calls init.
        scrollbarPaint.setAlpha(alpha);
        
        scrollbarPaint.setStrokeCap(Paint.Cap.ROUND);
        
        scrollbarPaint.setStrokeWidth(6);
        
        // getWidth() is still 0 before layout, so both bounds start at 0; updateLayoutMetrics sets
        // the real values.
        minScrollX = -getWidth() / 8;
        
        maxScrollX = getWidth() / 8;
        
        // initTouch reads mContext, so it has to run after mContext is assigned.
        initTouch();
        
        // Focus lets D-pad keys reach onKeyDown; clickable and long-clickable let
        // View.onTouchEvent detect taps and long presses and report them to onClick and
        // onLongClick registered below.
        setFocusable(true);
        
        setClickable(true);
        
        setLongClickable(true);
        
        setOnClickListener(this);
        
        setOnLongClickListener(this);
        
        mTimer = new Timer();
    }
    
    public void setAdapter(GridDataSource adapter)
    {
        this.adapter = adapter;
        
        // Metrics are computed before the scroll reset; with no size yet this does nothing and
        // onLayout fills them in later.
        updateLayoutMetrics();
        
        mScrollX = 0;
        mScrollY = 0;
        
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }
    
    /**
     * Recomputes the grid after item count, item size, padding or orientation changed; without
     * reset the old offset is kept even if it is now out of range.
     */
    public void resetScroll(boolean reset)
    {
        updateLayoutMetrics();
        
        if (reset)
        {
            mScrollX = 0;
            mScrollY = 0;
        }
        
        postInvalidate();
    }
    
    public void setOnItemClickListener(GridItemListener listener)
    {
        this.clickListener = listener;
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        
        // Ends the timer's thread with the view.
        mTimer.cancel();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        updateLayoutMetrics();
        
        // A pending index of 0 cannot be told from none and falls to the changed branch. Whenever
        // the bounds change with nothing pending, scrollToItem(0) also selects item 0 in the
        // adapter and notifies selectionListener.
        if (pendingPosition != 0)
        {
            scrollToItem(pendingPosition);
            
            pendingPosition = 0;
        }
        else if (changed)
        {
            scrollToItem(0);
        }
    }
    
    private void initTouch()
    {
        scroller = new FlingScroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller.setListener(this);
    }
    
    public int getChildCount()
    {
        return childCount;
    }
    
    private int lastTouchX;
    private int lastTouchY;
    
    private int downX;
    private int downY;
    
    private void onTouchDown(int x, int y)
    {
        lastTouchX = x;
        lastTouchY = y;
        
        downX = x;
        downY = y;
        
        // Selection follows the finger on the down event, before it is known whether the gesture
        // is a tap or a drag.
        int current = getItemAt(x, y);
        
        // The listener is told only when the touched item differs from what adapter.getSelectedIndex()
        // returns.
        if (current >= 0)
        {
            if (adapter.getSelectedIndex() != current)
            {
                this.adapter.onItemSelected(current);
                
                if (selectionListener != null)
                    this.selectionListener.onGridItemClick(this, current, current);
            }
        }
        
        invalidate();
    }
    
    private void onTouchMove(int x, int y)
    {
        int dx = x - lastTouchX;
        
        int dy = y - lastTouchY;
        
        if (orientation == 0)
        {
            // Inside the range the content follows the finger; outside it, or exactly at 0, only
            // half the distance applies. maxScrollX minus an eighth of the width is the last full
            // page: width 800 and ten columns 200 wide give maxScrollX = 2000 - 700 = 1300 and an
            // end of 1200. dx / 2 truncates, so 1 px steps outside the range do not move.
            if (mScrollX > 0 && mScrollX < maxScrollX - getWidth() / 8)
            {
                // Subtracting means a leftward drag (negative dx) raises the offset and reveals
                // later items.
                mScrollX -= dx;
            }
            else
            {
                mScrollX -= dx / 2;
            }
        }
        else
        {
            if (mScrollY > 0 && mScrollY < maxScrollY - getHeight() / 8)
            {
                mScrollY -= dy;
            }
            else
            {
                mScrollY -= dy / 2;
            }
        }
        
        lastTouchX = x;
        lastTouchY = y;
        
        invalidate();
    }
    
    private void onTouchUp(int x, int y)
    {
        // Starts the spring back only when the offset is out of range.
        snapToBounds();
        
        lastTouchX = x;
        lastTouchY = y;
        
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        
        // One tracker follows the whole gesture; every event, the down included, is fed to it.
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
            
        mVelocityTracker.addMovement(event);
        
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                moved = false;
                // A new touch stops a running fling or spring-back so the content stays under the
                // finger.
                if (!scroller.isFinished())
                {
                    scroller.abortAnimation();
                }
                onTouchDown(x, y);
                
                break;
            
            case MotionEvent.ACTION_MOVE:
                // The 10 px threshold matches the tap tolerance in onClick and onLongClick.
                if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10)
                    moved = true;
                onTouchMove(x, y);
                break;
            
            case MotionEvent.ACTION_UP:
                pressed = false;
                moved = false;
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, the same units as the system fling
                // thresholds.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                
                final int initialXVelocity = (int) velocityTracker.getXVelocity();
                final int initialYVelocity = (int) velocityTracker.getYVelocity();
                
                // Velocities are negated because the offset moves against the finger: a leftward
                // swipe has negative x velocity and should raise mScrollX.
                if (Math.abs(initialXVelocity) > minFlingVelocity
                        || Math.abs(initialYVelocity) > minFlingVelocity)
                {
                    fling(-initialXVelocity, -initialYVelocity);
                }
                
                if (mVelocityTracker != null)
                {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                
                onTouchUp(x, y);
                
                break;
            
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent springs back without a fling.
                pressed = false;
                moved = false;
                onTouchUp(x, y);
                break;
        }
        
        // Passing the event on lets View detect the tap or long press that ends in onClick or
        // onLongClick.
        return super.onTouchEvent(event);
    }
    
    /**
     * Maps a D-pad key to a neighbouring index using the fill order of the current orientation,
     * then scrolls to and selects it.
     */
    private boolean moveSelection(int keyCode)
    {
        if (adapter != null)
        {
            boolean handled = false;
            int current = adapter.getSelectedIndex();
            int next = current;
            int count = adapter.getItemCount();
            
            // Horizontal mode fills each column top to bottom, so up and down step by one,
            // crossing column ends, and left and right jump a whole column; with 3 rows, RIGHT
            // from index 4 goes to 7 only when the count is above 7.
            if (orientation == 0)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (next > 0)
                            next--;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (next < count - 1)
                            next++;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (next >= lineCount)
                            next -= lineCount;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (next < count - lineCount)
                            next += lineCount;
                        break;
                }
            }
            else
            {
                // Vertical mode fills rows left to right, so up and down jump spanCount items and
                // left and right step by one; with 4 columns, RIGHT from 3 moves to 4 at the start
                // of the next row.
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (next >= spanCount)
                            next -= spanCount;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (next < count - spanCount)
                            next += spanCount;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (next > 0)
                            next--;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (next < count - 1)
                            next++;
                        break;
                }
            }
            
            // A move returns true. No move, at an edge, returns false, so focus may leave the
            // grid. Having no adapter returns true.
            if (next != current)
            {
                // selectionChanged makes the next onDraw show the scrollbar at full opacity and
                // queue one more frame, after which the fade starts.
                selectionChanged = true;
                
                // scrollToItem also writes the new index to the adapter and notifies
                // selectionListener.
                scrollToItem(next);
                
                invalidate();
                
                return true;
            }
            
            return handled;
        }
        
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // -1 is treated as nothing selected.
                if (adapter != null && adapter.getSelectedIndex() != -1)
                {
                    int index = adapter.getSelectedIndex();
                    if (index < adapter.getItemCount() && clickListener != null)
                    {
                        clickListener.onItemClick(this, index, index);
                    }
                }
                // Handled here, so the view does not also click on key-up at the last touch point.
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveSelection(keyCode);
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Read on each drawBackground; 1 also enables the edge bitmaps, while other non-zero values
     * only scroll the background.
     */
    public void setTileMode(int tileMode)
    {
        this.tileMode = tileMode;
    }
    
    /**
     * Only stores the value; rows, columns and bounds keep the old orientation until
     * updateLayoutMetrics runs again through setAdapter, resetScroll or onLayout.
     */
    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }
    
    /**
     * Told of each selection change made by a touch or by scrollToItem; when null, nobody is told.
     */
    OnGridItemClickListener selectionListener;
    
    private void updateLayoutMetrics()
    {
        int viewWidth = getWidth() - mPaddingLeft - mPaddingRight;
        
        int viewHeight = getHeight() - mPaddingBottom - mPaddingTop;
        
        // Without a size or an adapter the previous metrics stay in place.
        if (viewWidth == 0 || viewHeight == 0)
            return;
        
        if (adapter == null)
            return;
        
        int itemWidth = adapter.getItemWidth();
        int itemHeight = adapter.getItemHeight();
        
        // An item size of -1 makes the cell fill the padded view along that axis.
        if (itemWidth == -1)
            itemWidth = viewWidth;
        if (itemHeight == -1)
            itemHeight = viewHeight;
            
        if (orientation == 0)
        {
            // Height 600 and items 250 tall give 2 rows; 7 items then fill lineCount 2 rows and
            // need spanCount = (7 + 1) / 2 = 4 columns.
            visibleRows = viewHeight / itemHeight;
            
            if (visibleRows == 0)
                visibleRows = 1;
            visibleColumns = (viewWidth + itemWidth - 1) / itemWidth;
            
            // With fewer items than rows everything sits in one column of that many items; a count
            // of 0 gives lineCount 0 and spanCount 1.
            if (adapter.getItemCount() < visibleRows)
            {
                lineCount = adapter.getItemCount();
            }
            else
            {
                lineCount = visibleRows;
            }
            
            if (adapter.getItemCount() < visibleRows)
            {
                spanCount = 1;
            }
            else
            {
                spanCount = (adapter.getItemCount() + (lineCount - 1)) / lineCount;
            }
            
            // An eighth of the width is overscroll room at each end: the upper bound is the
            // content width less seven eighths of the view, and content narrower than the view
            // gets one eighth, so its in-range end is 0.
            minScrollX = -viewWidth / 8;
            if (spanCount * itemWidth > viewWidth)
            {
                maxScrollX = spanCount * itemWidth - viewWidth * 7 / 8;
            }
            else
            {
                maxScrollX = viewWidth / 8;
            }
            minScrollY = 0;
            maxScrollY = 0;
            
            contentWidth = spanCount * itemWidth;
            
            contentHeight = viewHeight;
            
            if ((contentWidth) <= viewWidth)
            {
                scrollbarLength = 0;
            }
            else
            {
                // Thumb length is the view width scaled by the visible fraction: 800 * 800 / 2000
                // = 320 px.
                scrollbarLength = viewWidth * viewWidth / (contentWidth);
            }
            
            itemOffsetX = 0;
            // Leftover height is split above and below every row: height 600 with 2 rows of 250
            // leaves 100, so itemOffsetY = 100 / 4 = 25 and rows start at 25 and 325.
            itemOffsetY = (viewHeight - itemHeight * visibleRows) / (visibleRows * 2.0F);
        }
        else
        {
            // Vertical mode mirrors the horizontal one with the axes swapped: whole columns (at
            // least 1), rows rounded up, and lineCount counting rows.
            visibleColumns = viewWidth / itemWidth;
            if (visibleColumns == 0)
                visibleColumns = 1;
            visibleRows = (viewHeight + itemHeight - 1) / itemHeight;
            
            if (adapter.getItemCount() < visibleColumns)
            {
                spanCount = adapter.getItemCount();
            }
            else
            {
                spanCount = visibleColumns;
            }
            
            if (adapter.getItemCount() < visibleColumns)
            {
                lineCount = 1;
            }
            else
            {
                lineCount = (adapter.getItemCount() + (spanCount - 1)) / spanCount;
            }
            
            minScrollX = 0;
            maxScrollX = 0;
            minScrollY = -viewHeight / 8;
            
            if (lineCount * itemHeight > viewHeight)
            {
                maxScrollY = lineCount * itemHeight - viewHeight * 7 / 8;
            }
            else
            {
                maxScrollY = viewHeight / 8;
            }
            
            contentWidth = viewWidth;
            contentHeight = lineCount * itemHeight;
            
            if (contentHeight <= viewHeight)
                scrollbarLength = 0;
            else
                scrollbarLength = viewHeight * viewHeight / contentHeight;
                
            // Leftover width is split on both sides of every column, as itemOffsetY does for rows
            // in horizontal mode.
            itemOffsetX = (viewWidth - visibleColumns * itemWidth) / (visibleColumns * 2.0F);
            itemOffsetY = 0;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            // A finger that ended more than 10 px from its down point on either axis counts as a
            // drag, not a tap.
            if (Math.abs(lastTouchX - downX) > 10 || Math.abs(lastTouchY - downY) > 10)
                return;
                
            // lastTouchX and lastTouchY hold the up position, set by onTouchUp before View's click
            // handling runs.
            final int index = getItemAt(lastTouchX, lastTouchY);
            // getItemAt returns -1 without an adapter, so getItemCount is reached only when one is
            // set.
            if (index >= 0 && index < adapter.getItemCount())
            {
                clickListener.onItemClick(this, index, index);
            }
        }
    }
    
    @Override
    public boolean onLongClick(View v)
    {
        if (longClickListener != null)
        {
            // A long press fires while the finger is still down, so lastTouchX and lastTouchY are
            // the latest move position.
            if (Math.abs(lastTouchX - downX) <= 10 && Math.abs(lastTouchY - downY) <= 10)
            {
                final int index = getItemAt(lastTouchX, lastTouchY);
                if (index >= 0 && index < adapter.getItemCount())
                {
                    return longClickListener.onItemLongClick(this, index, index);
                }
            }
        }
        
        // Returning false leaves the long press unconsumed, so the framework may still treat the
        // release as a click.
        return false;
    }
    
    private int getItemAt(int x, int y)
    {
        if (adapter == null)
            return -1;
            
        int itemWidth = adapter.getItemWidth();
        int itemHeight = adapter.getItemHeight();
        int itemCount = adapter.getItemCount();
        
        if (itemWidth == -1)
            itemWidth = getWidth() - mPaddingLeft - mPaddingRight;
        if (itemHeight == -1)
            itemHeight = getHeight() - mPaddingTop - mPaddingBottom;
            
        // Walks the visible cells with the same geometry as drawItems; Rect.contains includes the
        // left and top edges but not right and bottom, so a point on a shared border belongs to
        // the later cell.
        Rect rect = new Rect(0, 0, itemWidth, itemHeight);
        
        if (orientation == 0)
        {
            int col = 0;
            int offsetX = mScrollX;
            // mScrollX 450 with items 200 wide gives col 2 and offsetX 50, so column 2 starts at x
            // = -50; at 0 or below, col stays 0 and the grid shifts by the negative offset.
            if (mScrollX > 0)
            {
                offsetX = mScrollX - (mScrollX / itemWidth) * itemWidth;
                col = mScrollX / itemWidth;
            }
            
            // One extra column covers the partly visible cell at the far edge when offsetX is not
            // 0.
            for (int i = col; i < (visibleColumns + col + 1); i++)
            {
                for (int j = 0; j < visibleRows; j++)
                {
                    rect.offsetTo(-offsetX + (i - col) * itemWidth, (int) (j * itemHeight
                            + (j * 2 + 1) * itemOffsetY + mPaddingTop));
                    if (rect.contains(x, y))
                    {
                        // Indices run down each column, visibleRows per column; a hit on an empty
                        // cell past the last item gives -1.
                        int index = visibleRows * i + j;
                        if (index < itemCount)
                            return index;
                        else
                            return -1;
                    }
                }
            }
            
        }
        else
        {
            int row = 0;
            int offsetY = mScrollY;
            
            // Mirror of the horizontal walk: indices run across each row, visibleColumns per row.
            if (mScrollY > 0)
            {
                offsetY = mScrollY - (mScrollY / itemHeight) * itemHeight;
                row = mScrollY / itemHeight;
            }
            
            for (int i = row; i < (visibleRows + row + 1); i++)
            {
                for (int j = 0; j < visibleColumns; j++)
                {
                    rect.offsetTo((int) (j * itemWidth + (j * 2 + 1) * itemOffsetX + mPaddingLeft), -offsetY + (i - row)
                            * itemHeight);
                    if (rect.contains(x, y))
                    {
                        int index = visibleColumns * i + j;
                        if (index < itemCount)
                            return index;
                        else
                            return -1;
                    }
                }
            }
            
        }
        
        return -1;
    }
    
    /**
     * Only stores the insets; they take effect when updateLayoutMetrics next runs, through
     * resetScroll or a layout, and nothing is redrawn here.
     */
    public void setContentPadding(int left, int top, int right, int bottom)
    {
        mPaddingLeft = left;
        
        mPaddingTop = top;
        
        mPaddingRight = right;
        
        mPaddingBottom = bottom;
    }
    
    public void scrollToItem(int index)
    {
        int viewWidth = getWidth() - mPaddingLeft - mPaddingRight;
        int viewHeight = getHeight() - mPaddingBottom - mPaddingTop;
        
        // Remember the position until the view is laid out and has an adapter
        if (viewWidth == 0 || viewHeight == 0 || adapter == null)
        {
            pendingPosition = index;
            
            return;
        }
        
        int itemWidth = adapter.getItemWidth();
        int itemHeight = adapter.getItemHeight();
        
        if (itemWidth == -1)
            itemWidth = viewWidth;
        if (itemHeight == -1)
            itemHeight = viewHeight;
        
        // Both counts 0 mean the metrics have not yet been computed for this size and adapter.
        if (visibleColumns == 0 && visibleRows == 0)
        {
            updateLayoutMetrics();
        }
        
        // An out-of-range index changes nothing, not even the selection.
        if (index < 0 || index >= adapter.getItemCount())
            return;
            
        // Selection and notification happen even when the item is already in view and no scroll is
        // needed.
        adapter.onItemSelected(index);
        
        if (this.selectionListener != null)
            this.selectionListener.onGridItemClick(this, index, index);
            
        if (orientation == 0)
        {
            // position is the left edge of the item's column, and the view scrolls only when that
            // column is not fully inside it: at width 800, items 200 wide, 2 rows and mScrollX 0,
            // index 5 (x 400) stays, while index 9 (x 800) passes 0 <= 800 - 600 and becomes the
            // leftmost column, unless that passes the last full page.
            int position = (index / visibleRows) * itemWidth;
            
            if (mScrollX >= position || mScrollX <= position - (viewWidth - itemWidth))
            {
                if (position > maxScrollX - viewWidth / 8)
                {
                    position = maxScrollX - viewWidth / 8;
                }
                
                mScrollX = position;
                
                mScrollY = 0;
            }
        }
        else
        {
            // Vertical mode brings the item's row to the top the same way, capped at the last full
            // page.
            int position = (index / visibleColumns) * itemHeight;
            
            if (mScrollY >= position || mScrollY <= position - (viewHeight - itemHeight))
            {
                if (position > maxScrollY - viewHeight / 8)
                {
                    position = maxScrollY - viewHeight / 8;
                }
                
                mScrollX = 0;
                
                mScrollY = position;
            }
        }
        
        invalidate();
    }
    
    @Override
    public void onScrollFinished()
    {
        
    }
    
    @Override
    public void onFlingFinished()
    {
        mScrollX = scroller.getCurrX();
        
        mScrollY = scroller.getCurrY();
        
        // A fling that stopped in the overscroll margin springs back from here.
        snapToBounds();
        
        invalidate();
    }
    
    /**
     * Advances the scroller one step and copies its position into the offsets; onDraw calls it
     * every frame, and postInvalidate keeps frames coming while the scroller moves. The result
     * tells onDraw whether the content is moving.
     */
    public boolean computeFlingScroll()
    {
        boolean scrolled = scroller
                .computeScrollOffset();
                
        if (scrolled)
        {
            int x = scroller
                    .getCurrX();
            int y = scroller
                    .getCurrY();
                    
            if (getChildCount() > 0)
            {
                int width = getWidth()
                        - mPaddingRight - mPaddingLeft;
                int height = getHeight()
                        - mPaddingBottom - mPaddingTop;
                        
                mScrollX = clampScroll(x, width, 0);
                mScrollY = clampScroll(y, height, 0);
            }
            else
            {
                mScrollX = x;
                mScrollY = y;
            }
            
            int viewWidth = getWidth() - mPaddingLeft - mPaddingRight;
            int viewHeight = getHeight() - mPaddingBottom - mPaddingTop;
            
            // The out-of-range test uses the raw scroller position and the same in-range end as
            // onTouchMove and snapToBounds.
            if (orientation == 0)
            {
                if (x < 0 || x > maxScrollX - viewWidth / 8)
                {
                    scroller.extendFling();
                }
            }
            else
            {
                if (y < 0 || y > maxScrollY - viewHeight / 8)
                {
                    scroller.extendFling();
                }
            }
            
            postInvalidate();
        }
        
        return scrolled;
    }
    
    /**
     * Does nothing while the offset is in range; otherwise it starts a scroller animation covering
     * the distance back to the nearer in-range end, which computeFlingScroll then copies back
     * frame by frame.
     */
    public void snapToBounds()
    {
        if (orientation == 0)
        {
            if (mScrollX < 0 || mScrollX > maxScrollX - getWidth() / 8)
            {
                // mScrollX -60 gives a distance of 60; mScrollX 1300 with an end of 1200 gives
                // -100.
                float left = 0;
                
                if (mScrollX < 0)
                {
                    left = -mScrollX;
                }
                else
                {
                    left = maxScrollX - getWidth() / 8 - mScrollX;
                }
                
                scroller.startScroll(left, mScrollX, 0, 0);
            }
        }
        else
        {
            if (mScrollY < 0 || mScrollY > maxScrollY - getHeight() / 8)
            {
                float top = 0;
                
                if (mScrollY < 0)
                {
                    top = -mScrollY;
                }
                else
                {
                    top = maxScrollY - getHeight() / 8 - mScrollY;
                }
                
                scroller.startScroll(0, 0, top, mScrollY);
            }
        }
    }
    
    /**
     * The bounds include the overscroll margins, so a fling can end inside one; onFlingFinished
     * snaps back from there.
     */
    public void fling(int velocityX, int velocityY)
    {
        scroller.fling(mScrollX, mScrollY, velocityX, velocityY, minScrollX, maxScrollX, minScrollY, maxScrollY);
    }
    
    /**
     * Keeps a window of size inside content of contentSize: 0 when the content fits or the scroll
     * is negative, otherwise the scroll capped at contentSize - size; size 800 and content 2000
     * turn 1500 into 1200.
     */
    private int clampScroll(int scroll, int size, int contentSize)
    {
        return size >= contentSize || scroll < 0 ? 0 : scroll + size <= contentSize ? scroll : contentSize - size;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // computeFlingScroll runs first, so the offsets drawn below include this frame's scroller
        // step. The scrollbar fades only while nothing moves: no scroller step, no drag past 10 px
        // and no key-driven selection change.
        if (!computeFlingScroll()
                && !moved
                && !selectionChanged)
        {
            fadeScrollbar();
        }
        else
        {
            resetScrollbarFade();
        }
        
        drawContent(canvas);
    }
    
    /**
     * Current scrollbar opacity, 0 to 255.
     */
    int alpha = 255;
    
    /**
     * Idle frames left in the fade; the first five keep full opacity and the last five step it
     * down.
     */
    int fadeFrames = 10;
    
    int counter = 0;
    
    long lastTime = 0;
    
    /**
     * From a reset, ten idle frames pass: at fadeFrames 10 to 6 nothing changes, then at 5 down to
     * 1 alpha drops by 51 each frame, to 204, 153, 102, 51 and 0. Each call queues another frame
     * while frames remain, so the fade runs itself out and ends at exactly 0; later calls only
     * keep decrementing fadeFrames.
     */
    void fadeScrollbar()
    {
        if (fadeFrames <= 5 && alpha > 0)
        {
            alpha -= 255 / 5;
            
            scrollbarPaint.setAlpha(alpha);
        }
        
        fadeFrames--;
        
        if (fadeFrames > 0)
            postInvalidate();
    }
    
    void resetScrollbarFade()
    {
        // A key move draws only once by itself, so one more frame is queued to let the fade begin.
        if (selectionChanged)
        {
            selectionChanged = false;
            
            postInvalidate();
        }
        
        fadeFrames = 10;
        
        alpha = 255;
        
        scrollbarPaint.setAlpha(alpha);
    }
    
    /**
     * Later layers paint over earlier ones, leaving the scrollbar on top of the items and the
     * items on top of the background.
     */
    private void drawContent(Canvas canvas)
    {
        drawBackground(canvas);
        
        drawItems(canvas);
        
        preloadItems(canvas);
        
        drawScrollbar(canvas);
    }
    
    void drawScrollbar(Canvas canvas)
    {
        if (scrollbarLength == 0)
            return;
            
        if (orientation == 0)
        {
            if (contentWidth <= getWidth())
                return;
                
            // The thumb travels the track in proportion to the offset: width 800, thumb 320,
            // content 2000 and mScrollX 600 give left = 480 * 600 / 1200 = 240.
            int left = (getWidth() - scrollbarLength)
                    * mScrollX
                    / (contentWidth - getWidth());
            int right = left + scrollbarLength;
            // The 3 px insets equal half the 6 px stroke, so the round caps, which reach half the
            // stroke past each end, stay inside the view.
            canvas.drawLine(left + 3, getHeight() - 3, right - 3, getHeight() - 3, scrollbarPaint);
        }
        else
        {
            if (contentHeight <= getHeight())
                return;
                
            int top = (getHeight() - scrollbarLength)
                    * mScrollY
                    / (contentHeight - getHeight());
            int bottom = top + scrollbarLength;
            canvas.drawLine(getWidth() - 3, top + 3, getWidth() - 3, bottom - 3, scrollbarPaint);
        }
    }
    
    void drawItems(Canvas canvas)
    {
        if (adapter == null || adapter.getItemCount() <= 0)
            return;
            
        int itemWidth = adapter.getItemWidth();
        int itemHeight = adapter.getItemHeight();
        
        if (itemWidth == -1)
            itemWidth = getWidth() - mPaddingLeft - mPaddingRight;
        if (itemHeight == -1)
            itemHeight = getHeight() - mPaddingTop - mPaddingBottom;
            
        // Same cell geometry as getItemAt, drawing visibleColumns + 1 columns from the first
        // partly visible one.
        if (orientation == 0)
        {
            int col = 0;
            int offsetX = mScrollX;
            if (mScrollX > 0)
            {
                offsetX = mScrollX - (mScrollX / itemWidth) * itemWidth;
                col = mScrollX / itemWidth;
            }
            
            for (int i = col; i < (visibleColumns + col + 1); i++)
            {
                for (int j = 0; j < visibleRows; j++)
                {
                    int index = visibleRows * i + j;
                    // Indices grow with each loop step, so the first index past the count means
                    // every later one is too and drawing can stop.
                    if (index >= adapter.getItemCount())
                        return;
                        
                    adapter.drawItem(index, canvas,
                            -offsetX + (i - col) * itemWidth,
                            j * itemHeight + (j * 2 + 1) * itemOffsetY + mPaddingTop,
                            0,
                            1.0f
                            );
                    
                }
            }
        }
        else
        {
            int row = 0;
            int offsetY = mScrollY;
            
            if (mScrollY > 0)
            {
                offsetY = mScrollY - (mScrollY / itemHeight) * itemHeight;
                row = mScrollY / itemHeight;
            }
            
            for (int i = row; i < (visibleRows + row + 1); i++)
            {
                for (int j = 0; j < visibleColumns; j++)
                {
                    int index = visibleColumns * i + j;
                    if (index >= adapter.getItemCount())
                        return;
                        
                    adapter.drawItem(index,
                            canvas,
                            j * itemWidth + (j * 2 + 1) * itemOffsetX + mPaddingLeft,
                            -offsetY + (i - row) * itemHeight,
                            0,
                            1.0f);
                }
            }
        }
    }
    
    void preloadItems(Canvas canvas)
    {
        if (adapter != null && adapter.getItemCount() > 0)
        {
            int itemWidth = adapter.getItemWidth();
            int itemHeight = adapter.getItemHeight();
            
            if (itemWidth == -1)
                itemWidth = getWidth() - mPaddingLeft - mPaddingRight;
            if (itemHeight == -1)
                itemHeight = getHeight() - mPaddingTop - mPaddingBottom;
                
            if (orientation == 0)
            {
                int col = 0;
                int offsetX = mScrollX;
                if (mScrollX > 0)
                {
                    offsetX = mScrollX - (mScrollX / itemWidth) * itemWidth;
                    col = mScrollX / itemWidth;
                }
                
                for (int i = col; i < (visibleColumns + col + 1); i++)
                {
                    for (int j = 0; j < visibleRows; j++)
                    {
                        int index = visibleRows * i + j;
                        if (index >= adapter.getItemCount())
                            return;
                            
                    }
                }
            }
            else
            {
                int row = 0;
                int offsetY = mScrollY;
                
                if (mScrollY > 0)
                {
                    offsetY = mScrollY - (mScrollY / itemHeight) * itemHeight;
                    row = mScrollY / itemHeight;
                }
                
                for (int i = row; i < (visibleRows + row + 1); i++)
                {
                    for (int j = 0; j < visibleColumns; j++)
                    {
                        int index = visibleColumns * i + j;
                        if (index >= adapter.getItemCount())
                            return;
                    }
                }
            }
        }
    }
    
    void drawBackground(Canvas canvas)
    {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        
        if (backgroundBitmap == null)
        {
            canvas.drawColor(backgroundColor);
        }
        else
        {
            int bitmapWidth = backgroundBitmap.getWidth();
            int bitmapHeight = backgroundBitmap.getHeight();
            
            // A zero-size bitmap would make the tile divisions below divide by zero, so it falls
            // back to the color; this return also skips the edge bitmaps.
            if (bitmapWidth <= 0 || bitmapHeight <= 0)
            {
                canvas.drawColor(backgroundColor);
                return;
            }
            
            if (tileMode == 0)
            {
                if (orientation == 0)
                {
                    // Fixed tiling uses one tile plus as many as fit fully: view 800 and bitmap
                    // 300 give 1 + 2 = 3 tiles covering 900 px.
                    int tileX = 1;
                    if (bitmapWidth < viewWidth)
                        tileX += viewWidth / bitmapWidth;
                    int tileY = 1;
                    if (bitmapHeight < viewHeight)
                        tileY += viewHeight / bitmapHeight;
                        
                    for (int i = 0; i < tileX; i++)
                    {
                        for (int j = 0; j < tileY; j++)
                        {
                            canvas.drawBitmap(backgroundBitmap, i * bitmapWidth, j * bitmapHeight, mPaint);
                        }
                    }
                }
                else
                {
                    int tileY = 1;
                    if (bitmapHeight < viewHeight)
                        tileY += viewHeight / bitmapHeight;
                    int tileX = 1;
                    if (bitmapWidth < viewWidth)
                        tileX += viewWidth / bitmapWidth;
                        
                    for (int i = 0; i < tileY; i++)
                    {
                        for (int j = 0; j < tileX; j++)
                        {
                            canvas.drawBitmap(backgroundBitmap, j * bitmapWidth, i * bitmapHeight, mPaint);
                        }
                    }
                    
                }
                
            }
            else
            {
                if (orientation == 0)
                {
                    // Scrolled tiling needs one extra tile because the row shifts by up to a
                    // bitmap width; mScrollX 650 with tiles 300 wide gives offsetX 50 and tiles at
                    // -50, 250, 550 and 850.
                    int tileX = 2;
                    if (bitmapWidth < viewWidth)
                        tileX += viewWidth / bitmapWidth;
                    int tileY = 1;
                    if (bitmapHeight < viewHeight)
                        tileY += viewHeight / bitmapHeight;
                        
                    int offsetX = mScrollX
                            - (mScrollX / bitmapWidth)
                            * bitmapWidth;
                    
                    for (int i = 0; i < tileX; i++)
                    {
                        canvas.drawBitmap(backgroundBitmap, -offsetX + i * bitmapWidth,
                                0, mPaint);
                        for (int j = 0; j < tileY; j++)
                        {
                            canvas.drawBitmap(backgroundBitmap, -offsetX + i * bitmapWidth,
                                    j * bitmapHeight, mPaint);
                        }
                    }
                }
                else
                {
                    int tileY = 2;
                    if (bitmapHeight < viewHeight)
                        tileY += viewHeight / bitmapHeight;
                    int tileX = 1;
                    if (bitmapWidth < viewWidth)
                        tileX += viewWidth / bitmapWidth;
                        
                    int offsetY = mScrollY
                            - (mScrollY / bitmapHeight)
                            * bitmapHeight;
                    
                    for (int i = 0; i < tileY; i++)
                    {
                        for (int j = 0; j < tileX; j++)
                        {
                            canvas.drawBitmap(backgroundBitmap, j * bitmapWidth,
                                    -offsetY + i * bitmapHeight, mPaint);
                        }
                    }
                }
            }
        }
        
        if (tileMode == 1)
        {
            if (orientation == 0)
            {
                if (leftEdgeBitmap != null && mScrollX < 0)
                {
                    // The bitmap's right edge lands at -mScrollX, where the first column starts:
                    // mScrollX -60 and a bitmap 40 wide place it from x 20 to 60.
                    int left = -leftEdgeBitmap.getWidth() - mScrollX;
                    canvas.drawBitmap(leftEdgeBitmap, left, 0, mPaint);
                }
                if (rightEdgeBitmap != null && mScrollX > maxScrollX - getWidth() / 8)
                {
                    // The bitmap starts where the content ends on screen: width 800, an end of
                    // 1200 and mScrollX 1260 give x = 800 - 1260 + 1200 = 740.
                    int right = (getWidth() - mScrollX) + maxScrollX - getWidth() / 8;
                    canvas.drawBitmap(rightEdgeBitmap, right, 0, mPaint);
                }
            }
            else
            {
                // Vertical mode uses the same bitmaps above the first row and below the last.
                if (leftEdgeBitmap != null && mScrollY < 0)
                {
                    int top = -leftEdgeBitmap.getHeight() - mScrollY;
                    canvas.drawBitmap(leftEdgeBitmap, 0, top, mPaint);
                }
                if (rightEdgeBitmap != null && mScrollY > maxScrollY - getHeight() / 8)
                {
                    int bottom = (getHeight() - mScrollY) + maxScrollY - getHeight() / 8;
                    canvas.drawBitmap(rightEdgeBitmap, 0, bottom, mPaint);
                }
            }
        }
    }
    
    /**
     * Uses invalidate, so it has to be called on the UI thread; setAdapter and resetScroll use
     * postInvalidate instead.
     */
    public void refresh()
    {
        invalidate();
    }
    
    int scratchX = 0;
    int scratchY = 0;
}
