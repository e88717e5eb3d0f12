/*
 * Draws each thumbnail tile of the photo strip from a list set with setItems. For every tile,
 * drawItem asks ThumbnailCache for a thumbnail, passing the handler. If the result is null or the
 * shared default bitmap, it draws the placeholder centred at its own size. Otherwise it stretches
 * the thumbnail to fill the tile. The tile at selectedIndex also gets an outline. mPaint, mWidth,
 * mHeight and selectedIndex come from SelectableGridSource, and the one mPaint serves both bitmaps
 * and the outline.
 */
package com.gartalin.airshare.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.gartalin.airshare.MediaItem;
import com.gartalin.airshare.PlaceholderBitmaps;
import com.gartalin.airshare.ThumbnailCache;
import com.gartalin.airshare.media.SelectableGridSource;

import java.util.ArrayList;

public class PhotoGridAdapter extends SelectableGridSource {

	private Context mContext;
	private ArrayList items;
	private Handler mHandler;
	private Bitmap placeholderBitmap;
	private Bitmap currentBitmap;
	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();
	PhotoGridAdapter(Context context, int width, int height) {
		super(width, height);
		mContext = context;
		// This runs after super, so it sets up the paint that the parent class holds.
		initPaint();
	}

	void setPlaceholder(Bitmap bitmap) {
		placeholderBitmap = bitmap;
	}

	Bitmap getPlaceholder() {
		return placeholderBitmap;
	}

	void initPaint() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(20);
		mPaint.setColor(Color.rgb(0, 153, 204));
		// The stroke style makes the selection rectangle an outline rather than a filled box.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
	}

	void setHandler(Handler handler) {
		mHandler = handler;
	}

	void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// With no list set yet, the grid has no tiles.
		return items == null ? 0 : items.size();
	}

	@Override
	public void drawItem(int index, Canvas canvas, float x, float y,
			float level, float alpha) {
		
		currentBitmap = ThumbnailCache.loadThumbnail(mContext,
				(MediaItem) items.get(index), mHandler, false);

		if (currentBitmap == null
				|| currentBitmap.equals(PlaceholderBitmaps.defaultBitmap)) {
			currentBitmap = placeholderBitmap;
			// Centring example: on a 100 px tile, a 60 px placeholder starts at x + 20. The
			// placeholder must already be set, or the getWidth call fails.
			canvas.drawBitmap(currentBitmap, x
					+ (mWidth - currentBitmap.getWidth()) / 2, y
					+ (mHeight - currentBitmap.getHeight()) / 2, mPaint);
			
		} else {
			// The reused rectangles avoid allocating on each tile draw. The whole bitmap is
			// stretched into the tile regardless of its aspect ratio.
			srcRect.set(0, 0, currentBitmap.getWidth(),
					currentBitmap.getHeight());
			dstRect.set(x, y, x + mWidth, y + mHeight);
			canvas.drawBitmap(currentBitmap, srcRect, dstRect,
					mPaint);
		}
		
		// The selected tile gets an outline inset from the tile edges.
		if(selectedIndex==index){
			// For example, a 100 x 100 tile at (0, 0) gets its outline from (1, 1) to (98, 98).
			canvas.drawRect(new RectF(x+1, y+1, mWidth+x-2, mHeight+y-2), mPaint);
		}

	}

}
