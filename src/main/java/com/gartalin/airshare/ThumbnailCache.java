/*
 * Shares static bitmap caches and one background decode thread among its users, counted by
 * sRefCount. init starts the thread on first use; release stops it and clears the caches once the
 * count reaches zero. Thumbnails are either decoded at once on the caller's thread or queued as
 * tasks, and a lookup that only queues a task returns null.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.gartalin.lib.LruCache;
import com.gartalin.lib.TaskQueueThread;

import java.util.ArrayList;

public class ThumbnailCache {
	public static void init(Context context) {
		sRefCount ++;
		
		if (sInitialized == false) {
			sDecodeThread = new TaskQueueThread("CacheDecode");
			sDecodeThread.start();
			sInitialized = true;
		}
		
		AppUtils.sThumbnailSize = AppUtils.dpToPx(context, 96.0f);
		
		sBitmapCache.setListener(new BitmapRecycler());
		sIconCache.setListener(new BitmapRecycler());
	}

	public static void release() {
		sRefCount --;

		if (sRefCount <= 0) {
			if (sInitialized) {
				sDecodeThread.exit();
				sDecodeThread = null;
				sInitialized = false;
			}
			
			synchronized (sPlaylistCache) { sPlaylistCache.clear(); }
			synchronized (sBitmapCache) { sBitmapCache.clear(); }
			synchronized (sIconCache) { sIconCache.clear(); }
		}
	}
	
	//Load a thumbnail for a song or a video
	public static Bitmap loadThumbnail(Context context, MediaItem mi, Handler callback, boolean instant) {
		synchronized (sBitmapCache) {
			String key = mi.getFullPath();
			Bitmap bitmap = (Bitmap) sBitmapCache.get(key);
			if (bitmap == null) {
				// Instant mode decodes on the calling thread while holding the cache lock.
				// Otherwise a kind 0 task is queued, unless the queue already holds a match; after
				// release nothing is queued.
				if (instant == true) {
					bitmap = AppUtils.createThumbnail(context, mi);
					synchronized (sBitmapCache) {
						sBitmapCache.put(key, bitmap);
					}
				} else {
					ThumbnailTask nt = new ThumbnailTask(context, mi, callback, 0);
					if (sDecodeThread != null && !sDecodeThread.containsMatch(nt))
						sDecodeThread.enqueue(nt);
				}
			}
			return bitmap;
		}
	}
	
	//Load an icon; local video files fall back to their thumbnail
	public static Bitmap loadIcon(Context context, MediaItem info, Handler callback) {
		
		// The icon lock is held while loadThumbnail takes the thumbnail lock, so no code may take
		// these two locks in the reverse order.
		synchronized (sIconCache) {
			Bitmap oldBitmap = (Bitmap) sIconCache.get(info.getFullPath());
			Bitmap retBitmap = oldBitmap;
			int fileType = info.fileType;
			if (oldBitmap == null) {
				ThumbnailTask nt = new ThumbnailTask(context, info, callback, 1);
				if (sDecodeThread != null && !sDecodeThread.containsMatch(nt))
					sDecodeThread.enqueue(nt);
				// Local files of type 1 get their thumbnail at once as a fallback while the icon
				// task is queued.
				if ( (fileType == 1) && info.path.startsWith("/")) {
					retBitmap = loadThumbnail(context, info, callback, true);
				}
			}
			return retBitmap;
		}
	}
	
	//Put the decode threads to use
	private static TaskQueueThread sDecodeThread = null;
	private static boolean sInitialized = false;

	//Reference Count, load when it is ever referred 
	public static int sRefCount = 0;

	//Lock for copying the playlist cache
	public static final Object sLock = new Object();

	public static LruCache sSmallCache  = new LruCache(5);

	//Playlist cache
	public static ArrayList sPlaylistCache = new ArrayList();
	public static int sCacheSize = 320 * 300 * 4;

	//Cache for thumbnails
	public static LruCache sBitmapCache = new LruCache(60);
	
	//Cache for icons
	public static LruCache sIconCache = new LruCache(5);
}
