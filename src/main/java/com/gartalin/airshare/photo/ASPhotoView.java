/*
 * Shows one photo full screen above a thumbnail strip and mirrors the chosen photo to a connected
 * AShareClient device. It can also run a slideshow timed by message 1000 on PhotoHandler. Grid
 * clicks, swipes, handler messages, device state changes and list updates all end in showPhoto.
 * showPhoto sets mSelectedIndex, requests the photo on the device, sets the title, scrolls the
 * grid and loads the current and neighbouring bitmaps. The small listener classes hold this
 * activity and read or write its fields directly, mainly mSelectedIndex, mPlayingIndex and
 * slideshowRunning, along with mItems inherited from BaseActivity.
 */
package com.gartalin.airshare.photo;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gartalin.airshare.BaseActivity;
import com.gartalin.airshare.MediaItem;
import com.gartalin.airshare.R;
import com.gartalin.airshare.ThumbnailCache;
import com.gartalin.airshare.view.ImageTouchListener;
import com.gartalin.airshare.view.ImageViewTouchBase;
import com.gartalin.airshare.view.MediaControl;
import com.gartalin.airshare.view.MediaTopBar;
import com.gartalin.airshare.view.WmtGridView;
import com.gartalin.airshare2.Packet;
import com.gartalin.airshare2.AShareClient;

import java.util.ArrayList;

public class ASPhotoView extends BaseActivity implements MediaControl {
	private static final String TAG = "ASPhotoView";
	Handler mHandler;

	ImageViewTouchBase imageView;
	WmtGridView gridView;
	MediaTopBar topBar;
	private PhotoGridAdapter gridAdapter;

	private int mWidth;
	private int mHeight;
	GestureDetector gestureDetector;
	boolean slideshowRunning = false;
	private Packet slideshowTask;
	boolean gridVisible=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
		// The same detector is fed by PhotoTouchListener and by dispatchTouchEvent when nothing in
		// the view tree consumed the event.
		gestureDetector = new GestureDetector(this,new TapGestureListener(this));
		Display display = getWindowManager().getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		// The cache size is the screen pixel count, for example 1080 x 1920 = 2,073,600.
		ThumbnailCache.sCacheSize = (mWidth * mHeight);
		// The handler must exist before the adapter gets it and before any showPhoto call hands it
		// to ThumbnailCache.
		mHandler = new PhotoHandler(this);
		imageView = (ImageViewTouchBase) findViewById(R.id.image);
		imageView.setImageTouchListener( imageListener);
		imageView.setOnTouchListener(new PhotoTouchListener(this));
		imageView. setZoomEnabled ();
		gridView = (WmtGridView) findViewById(R.id.grid);
		gridView.setContentPadding(0, 0, 0, 0);
		gridView.setOrientation(0);
		gridView.setTileMode(0);
		final int tileSize = getResources().getDimensionPixelSize(
				R.dimen.photo_size);
		gridAdapter = new PhotoGridAdapter(this, tileSize, tileSize);
		if (gridAdapter.getPlaceholder() == null)
			gridAdapter.setPlaceholder(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.photo_default));
		gridAdapter.setHandler(mHandler);
		// The adapter is given the mItems list object itself, so it sees what this activity holds
		// in that list.
		gridAdapter.setItems(mItems);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		topBar = (MediaTopBar) findViewById(R.id.top_bar);
		topBar.setPlayer(topBarListener);
		topBar.setMenu(this);
		topBar.setListener(this);
		// The listener is removed again in onDestroy.
		AShareClient.addListener(mediaListener);
	}

	@Override
	public void onRefresh() {
		topBar.updateIconState(false);
		// Selection restarts at the "start_position" extra, which defaults to 0 when it is
		// missing.
		mStartIndex = getIntent().getIntExtra("start_position", 0);
		mSelectedIndex = mStartIndex;
		gridAdapter.setItems(mItems);
		gridView.resetScroll(true);
		gridView.scrollToItem(mSelectedIndex);
		gridView.refresh();
		showPhoto(mSelectedIndex);
		// Once cleared here, gridVisible stays false until onListUpdated sets it back to true.
		if(mFromIntent)
			gridVisible=false;
		if (!gridVisible) {
			gridView.setVisibility(View.GONE);
		} else
			gridView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getMediaType() {
		return 1;
	}

	@Override
	public void onListUpdated(ArrayList oldList, ArrayList newList) {

		// The old list must hold at least one item, because get(0) on an empty list throws.
		MediaItem old0 = (MediaItem)oldList.get(0);

		int index = 0;

		String oldPath = old0.getFullPath();
		// Finds the old first item's path in the new list, and a later match overwrites an earlier
		// one. For example, if that path is at position 5 of the new list, selection moves to 5.
		// With no match, the index stays 0.
		for(MediaItem item : (ArrayList<MediaItem>)newList){
			if(oldPath.equals(item.getFullPath())){
				index = newList.indexOf(item);
			}
		}

		mStartIndex = index;
		mSelectedIndex = index;
		
		imageView.invalidate();

		gridAdapter.setItems(newList);
		gridView.resetScroll(true);
		gridView.scrollToItem(index);
		gridView.refresh();
		showPhoto(index);
		gridVisible=true;
		// The grid returns only while the top bar is shown, which keeps it in step with the tap
		// toggle.
		if ( topBar.getVisibility()==View.VISIBLE){
			gridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onShow() {
		// Without a connected device, this does nothing and the slideshow never starts.
		if (AShareClient.getConnectedDevice() != null) {
			slideshowRunning = true;
			topBar.updateIconState(slideshowRunning);
			// Removing pending ticks first keeps repeated starts from stacking timers.
			mHandler.removeMessages(1000);
			// If the device is not already showing the selected photo, the next slide goes out at
			// once. Otherwise it waits 3000 ms.
			if (mPlayingIndex != mSelectedIndex)
				mHandler.sendEmptyMessage(1000);
			else
				mHandler.sendEmptyMessageDelayed(1000, 3000);
		}
	}

	@Override
	public void onHide() {
		slideshowRunning = false;
		mHandler.removeMessages(1000);
		topBar.updateIconState(slideshowRunning);
		// Clearing the task lets showNextSlide re-arm its own timer again.
		slideshowTask = null;
	}

	@Override
	public boolean isShowing() {
		return slideshowRunning;
	}

	private TopBarExitListener topBarListener = new TopBarExitListener(this);

	/**
	 * Steps forward and wraps to 0 after the last item, so with 3 items index 2 goes to 0. With a
	 * single item it redraws item 0 and arms no further tick.
	 */
	final void showNextSlide() {
		mHandler.removeMessages(1000);

		if (mItems.size() == 1)
			showPhoto(0);
		else {
			topBar.updateIconState(true);
			mSelectedIndex = mSelectedIndex < mItems.size() - 1 ? mSelectedIndex + 1
					: 0;
			showPhoto(mSelectedIndex >= 0 ? mSelectedIndex : 0);
			// When showPhoto stored a device request, the next tick comes from
			// PhotoOperationListener.onPacket instead.
			if (slideshowTask == null)
				mHandler.sendEmptyMessageDelayed(1000, 3000);

		}
	}

	final void showPhoto(int index) {
		// An out-of-range index is logged and ignored, so all state stays as it was.
		if (index < 0 || index >= mItems.size()) {
			Log.w(TAG, "setImageBitmap indxe out of arrayindex");
			return;
		}
		mSelectedIndex = index;
		if(AShareClient.getConnectedDevice()!=null){
			// mPlayingIndex tracks what the device was last asked to show, which onShow compares
			// against mSelectedIndex.
			mPlayingIndex = index;
			if (slideshowRunning) {
				slideshowTask = AShareClient.requestPhoto(((MediaItem) mItems.get(index)).getFullPath(),
						"Mode:Slideshow", true);
			} else {
				AShareClient.requestPhoto(((MediaItem)mItems.get(index)).getFullPath(), null, false);
			}
		}
		
		topBar.setTitle( ((MediaItem)mItems.get(index)).name);

		int size = mItems.size();
		gridView.scrollToItem(mSelectedIndex);
		gridView.refresh();
		// The left and right neighbours are preloaded for swiping, and they are null at the ends
		// of the list.
		imageView.setBitmap(ThumbnailCache.loadIcon(this, (MediaItem)mItems.get(index),
				mHandler), true);

		if ((index + 1) < size) {
			imageView.setRightBitmap(ThumbnailCache.loadIcon(this,
					(MediaItem)mItems.get(index + 1), mHandler));
		} else {
			imageView.setRightBitmap(null);
		}

		if ((index - 1) >= 0) {
			imageView.setLeftBitmap(ThumbnailCache.loadIcon(this,
					(MediaItem)mItems.get(index - 1), mHandler));
		} else {
			imageView.setLeftBitmap(null);
		}
	}


	private ImageTouchListener imageListener = new PhotoSwipeListener(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean ret = super.dispatchTouchEvent(ev);
		// Only events that no view consumed go to the gesture detector and then the image view.
		if (ret){
			return ret ;
		} else {
			gestureDetector.onTouchEvent(ev);
			return imageView.onTouchEvent(ev);
		}
	}

	private PhotoOperationListener mediaListener = new PhotoOperationListener(
			this);

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the slideshow and tells the device to stop "Photo" whenever the activity leaves
		// the foreground.
		onHide();
		AShareClient.sendStop("Photo");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AShareClient.removeListener(mediaListener);
		mItems.clear();
	}
}
