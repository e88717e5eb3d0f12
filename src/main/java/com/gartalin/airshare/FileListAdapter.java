/*
 * Adapter for the main file grid that shows one of three lists, chosen by category: a fixed menu
 * of media categories (0), scanned directories from the activity (1) or media items (2). setMode
 * switches the category and view mode, re-reads the activity's lists, lays out the grid again and
 * refreshes it. getView inflates or recycles rows, chooses which child views are visible for the
 * mode, and fills icons either from bitmaps decoded once from resources or from ThumbnailCache.
 * ThumbnailCache receives a RefreshHandler bound to this adapter. Column width comes from the
 * screen width, computed at construction and again on configuration changes.
 */
package com.gartalin.airshare;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.airshare.media.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    /**
     * Icons are decoded once in the constructor and reused for every row.
     */
    private Bitmap iconFolder;

	private Bitmap iconMusic;

	private Bitmap iconVideo;

	private Bitmap iconImage;

	private Bitmap iconDocument;

	/**
	 * Fallback icons chosen by MediaItem.fileType in loadThumbnail when no real thumbnail is
	 * available.
	 */
	private Bitmap iconFileTypeOne;

	private Bitmap iconFileTypeTwo;

	private Bitmap iconFileTypeThree;

	private Bitmap iconFileTypeFour;

	private Bitmap iconFileTypeFive;

	private Bitmap iconFileTypeDefault;

	/**
	 * Fill colour of the lazily created placeholderBitmap.
	 */
	private int placeholderColor;

	private Bitmap placeholderBitmap;

	/**
	 * viewMode 1 together with category 2 selects the multi-column thumbnail grid; any nonzero
	 * viewMode in category 1 or 2 adds the subtitle line.
	 */
	private int viewMode;

	/**
	 * 0 is the menu, 1 is localFiles and 2 is items; any other value gives an adapter with no
	 * rows.
	 */
	private int category;

	private MainActivity activity;
	
	private ArrayList<IconInfo> menuItems = new ArrayList<IconInfo>();
	
	/**
	 * localFiles and items refer to the activity's own lists rather than copies, and setMode
	 * re-reads them so that lists the activity has replaced become visible.
	 */
	private LinkedList<ScanResult> localFiles = new LinkedList<ScanResult>();

	private List items = null;

	private LayoutInflater mInflater;
	
	/**
	 * Width in pixels of one grid column, also used as the square size of the overlay icon.
	 */
	private int columnWidth;

	private Handler mHandler;

	/**
	 * Set by the static initializer; when false, the flash category is left out of the menu.
	 */
	static boolean isStandardBuild = true;
	
	/**
	 * Held in getView while an entry of items is range-checked and read.
	 */
	Object mLock  = new Object();

    static {
        // The build variant is decided once per process. If com.gartalin.OTTBuild loads and
        // instantiates, this is not the standard build. Any exception leaves the standard build
        // on.
        try {
            Class.forName("com.gartalin.OTTBuild").newInstance();
            isStandardBuild = false;
        } catch (Exception e) {
            e.printStackTrace();
            isStandardBuild = true;
        }
    }

	
	public FileListAdapter(MainActivity activity) {
	    updateColumnWidth(activity);

		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		localFiles = activity.dirs;
		items = activity.items;
		// init fills menuItems, so category 0 has rows right after construction.
		init();
		iconFolder = BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.icon_folder);
		iconMusic = BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.icon_music);
		iconVideo = BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.icon_video);
		iconImage = BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.icon_image);
		iconDocument = BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.icon_docs);
		iconFileTypeOne = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_file_type1);
		iconFileTypeThree = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_file_type3);
		iconFileTypeTwo = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_file_type2);
		iconFileTypeFour = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_file_type4);
		iconFileTypeFive = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_file_type5);
		iconFileTypeDefault = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_file_type_default);

		placeholderColor = activity.getResources().getColor(
				R.color.thumbnail_bg_color);

		// Passed to ThumbnailCache on every thumbnail load.
		mHandler = new RefreshHandler(this);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	    // Does nothing when the activity or its grid does not exist yet.
	    if (activity == null) {
	        return;
	    }

	    GridView view = activity.fileGrid;

	    if (view == null) {
	        return;
	    }

	    // The width is recomputed before updateLayout so the grid receives the new column width.
	    updateColumnWidth(activity);
	    updateLayout();
	    view.invalidate();
	}


	private void updateColumnWidth(Activity activity) {
	    // The starting width is the larger of 150 px and 100 dp, for example 300 px at density 3.
	    int minColumnWidth = AppUtils.dpToPx(activity, 100.0F);

	    columnWidth = Math.max(150, minColumnWidth);
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Log.i("FileListAdapter", "dm : " + dm);
	    int width = dm.widthPixels;
	    // cols holds the leftover pixels after the whole columns and cols_0 the number of whole
	    // columns; width 1080 with 300 px columns gives cols_0 3 and a leftover of 180.
	    int cols = width % columnWidth;
	    int cols_0 = width / columnWidth;

	    if (cols_0 < 2) {
	        // When fewer than two columns fit, two are forced, each 2 px under half the width:
	        // width 480 with 300 px columns gives 238.
	        columnWidth = (width / 2) - 2;
	    } else if (cols > width * 2 / 3) {
	        // one more
	        columnWidth = width / (cols_0 + 1);
	    } else if (cols < width / 3) {
	        // A small leftover is spread over the existing columns: with 1080 and a leftover of
	        // 180, which is below 360, the columns become 360 px.
	        columnWidth = width / cols_0;
	    } else {
	        // For a middle-sized leftover, screens of 600 px or more get one more, narrower
	        // column; smaller screens widen the existing ones.
	        if (width >= 600) {
	            // one more
	            columnWidth = width / (cols_0 + 1);
	        } else {
	            columnWidth = width / cols_0;
	        }
	    }
	}

	/**
	 * Builds the category menu in display order; the third IconInfo argument is the mode that
	 * getItemMode returns, so menu order and mode numbers are independent (video 1 comes before
	 * music 3 and photo 2).
	 */
	private void init() {
		IconInfo iconInfo = new IconInfo(R.drawable.icon_video, R.string.category_video, 1);
		menuItems.add(iconInfo);
		
		iconInfo = new IconInfo(R.drawable.icon_music, R.string.category_music, 3);
		menuItems.add(iconInfo);
		
		iconInfo = new IconInfo(R.drawable.icon_image, R.string.category_photo, 2);
		menuItems.add(iconInfo);
		
		if (isStandardBuild) {
		    iconInfo = new IconInfo(R.drawable.icon_file_type4, R.string.category_flash, 4);
		    menuItems.add(iconInfo);
		}
		
		iconInfo = new IconInfo(R.drawable.icon_file_type5, R.string.category_docs, 5);
		menuItems.add(iconInfo);
		
		iconInfo = new IconInfo(R.drawable.icon_file_type6, R.string.category_excel, 6);
		menuItems.add(iconInfo);
		
		iconInfo = new IconInfo(R.drawable.remote_icon, R.string.category_subtitle, 7);
		menuItems.add(iconInfo);				
	}

	/**
	 * Only the thumbnail mode (viewMode 1 in category 2) uses a multi-column grid of the computed
	 * width; every other state is a single-column list.
	 */
	private void updateLayout() {
	    if (this.viewMode == 1 && this.category == 2) {
	        activity.fileGrid.setNumColumns(GridView.AUTO_FIT);
	        activity.fileGrid.setColumnWidth(columnWidth);
	    } else {
	        activity.fileGrid.setNumColumns(1);
	        activity.fileGrid.setColumnWidth(GridView.AUTO_FIT);
	    }
	}

	/**
	 * Must be called after the activity replaces its dirs or items list, because until then the
	 * adapter keeps the old references.
	 */
	public void setMode(int category, int viewMode) {
		this.category = category;
		this.viewMode = viewMode;
		localFiles = activity.dirs;
		items = activity.items;
		updateLayout();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An unknown category reports zero rows.
		int count = 0;
		switch (category) {
		case 0:
			count = menuItems.size();
			break;
		case 1:
			count = localFiles.size();
			break;
		case 2:
			count = items.size();
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an unknown category; the position goes straight to the list's get
		// without a range check.
		Object object = null;
		switch (category) {
		case 0:
			object = menuItems.get(position);
			break;
		case 1:
			object = localFiles.get(position);
			break;
		case 2:
			object = items.get(position);
			break;
		default:
			break;
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		TextViewHolder viewHolder = null;
		if (rowView != null) {
			viewHolder = (TextViewHolder) rowView.getTag();
			// mSubtitleView is set only for rows inflated from the subtitle layout. A recycled row of
			// the other layout kind is thrown away and re-inflated.
			if (isSubtitleShown()) {
				if (viewHolder.mSubtitleView == null) {
					rowView = null;
					viewHolder = null;
				}
			} else if (viewHolder.mSubtitleView != null) {
				rowView = null;
				viewHolder = null;
			}
		}
		if (rowView == null) {
			if (isSubtitleShown()) {
				rowView = mInflater.inflate(R.layout.file_list_item_subtitle,
						null);
			} else {
				rowView = mInflater.inflate(R.layout.file_list_item, null);
			}

			// A new row gets a holder that caches its child views, so a recycled row needs no
			// findViewById.
			viewHolder = new TextViewHolder();
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.overlayIcon = (ImageView) rowView.findViewById(R.id.overlay_icon);

			// FIT_XY stretches the overlay image to fill the square column cell.
			viewHolder.overlayIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);

			if (isSubtitleShown()) {
				viewHolder.mSubtitleView = (TextView) rowView.findViewById(R.id.subtitle);
				rowView.setTag(viewHolder);
			} else {
				rowView.setTag(viewHolder);
			}
		}
		// size the overlay icon to one grid column, on recycled rows too, as the column width can
		// change
		ViewGroup.LayoutParams layoutParams = viewHolder.overlayIcon.getLayoutParams();
		layoutParams.height = columnWidth;
		layoutParams.width = columnWidth;
		viewHolder.overlayIcon.setLayoutParams(layoutParams);
		// Thumbnail grid mode shows only the overlay icon; every other mode shows title, icon and
		// thumbnail and hides the overlay.
		if (this.viewMode == 1 && this.category == 2) {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.thumbnail.setVisibility(View.GONE);
			viewHolder.overlayIcon.setVisibility(View.VISIBLE);
			if (isSubtitleShown()) {
				viewHolder.mSubtitleView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.thumbnail.setVisibility(View.VISIBLE);
			viewHolder.overlayIcon.setVisibility(View.GONE);
			if (isSubtitleShown()) {
				viewHolder.mSubtitleView.setVisibility(View.VISIBLE);
			}
		}

		// The background is reset on every bind because a recycled row may still carry the SD
		// background that directory thumbnails set below.
		viewHolder.icon.setBackgroundResource(R.drawable.icon_bg);

		switch (category) {
		case 0:
			if (position < menuItems.size() && position >= 0) {
				if (menuItems.size() > 0) {
					IconInfo iconInfo = (IconInfo) menuItems.get(position);
					viewHolder.title.setText(iconInfo.mTitleId);

					viewHolder.icon.setImageResource(iconInfo.mIconId);
				}
			}
			break;
		case 1:
			if (position < localFiles.size() && position >= 0) {
				if (localFiles.size() > 0) {
					ScanResult file = (ScanResult) localFiles.get(position);
					viewHolder.title.setText(file.dir.getName());

					// In viewMode 1 a directory row tries a folder thumbnail through a MediaItem
					// of fileType 1 whose path is the parent directory plus a trailing slash; a
					// folder that no longer exists gets the plain folder icon.
					if (this.viewMode == 1) {
						File dir = new File(file.path);
						MediaItem item = new MediaItem(dir.getName(), false);
						item.path = dir.getParentFile().getPath() + "/";
						item.fileType = 1;

						if (dir.exists()) {
							loadThumbnail(item, viewHolder.icon, true);
							viewHolder.icon.setBackgroundResource(R.drawable.icon_sd_bg);
						} else {
							viewHolder.icon.setImageBitmap(iconFolder);
						}
					} else if (this.viewMode == 2) {
						viewHolder.icon.setImageBitmap(iconVideo);
					} else if (this.viewMode == 3) {
						viewHolder.icon.setImageBitmap(iconMusic);
					} else if (this.viewMode == 4) {
						viewHolder.icon.setImageBitmap(iconImage);
					} else if (this.viewMode == 5) {
						viewHolder.icon.setImageBitmap(iconDocument);
					}
					if (isSubtitleShown()) {
						viewHolder.mSubtitleView.setText(file.dir.getParentFile()
								.getPath());
					}
				}
			}

			break;
		case 2:
			MediaItem item = null;
		
			// The range check and the read happen under mLock so that the size checked and the get
			// see the same list.
			synchronized (mLock) {	
    			if (position < items.size() && position >= 0) {
    	            if (items.size() > 0) {
    	                item = (MediaItem) items.get(position);
    	            }
    			} else {
    			    // For an out-of-range position this break leaves the switch, and the row keeps
    			    // whatever a recycled view last showed.
    			    break;
    			}
			}
			
			viewHolder.title.setText(item.name);

			if (isSubtitleShown()) {
				viewHolder.mSubtitleView.setText(item.path);
			}
			if (item.isDirectory) {
				if (this.viewMode == 1) {
					// In viewMode 1 the folder bitmap goes on the overlay icon, because the grid
					// hides the regular icon.
					viewHolder.overlayIcon.setImageBitmap(iconFolder);
				} else {
					viewHolder.icon.setImageBitmap(iconFolder);
				}
			} else {
				// not folder

				if (this.viewMode == 1) {
					// Grid cells pass false, so a thumbnail that is not ready shows a placeholder
					// rather than a file-type icon.
					loadThumbnail(item, viewHolder.overlayIcon, false);
				} else {
					loadThumbnail(item, viewHolder.icon, true);
				}
			}
		}
		return rowView;
	}

	/**
	 * This decides both which layout is inflated and whether mSubtitleView is used, so getView can
	 * only touch mSubtitleView when it returns true.
	 */
	private boolean isSubtitleShown() {
	    return (category == 1 || category == 2)
				&& viewMode != 0;
	}

	/**
	 * A real cached bitmap is shown as it is. Otherwise, when setOnLoadOnly is true, a file-type
	 * icon is chosen by item.fileType, with the default icon for unlisted types. When it is false,
	 * a solid square of placeholderColor is shown if the cache returned
	 * PlaceholderBitmaps.defaultBitmap, and defaultBitmap itself is shown if the cache returned
	 * null.
	 */
	private void loadThumbnail(MediaItem item, ImageView imageView,
			boolean setOnLoadOnly) {
		Bitmap bitmap = ThumbnailCache.loadThumbnail(activity, item, mHandler, false);
		if (bitmap != null && !bitmap.equals(PlaceholderBitmaps.defaultBitmap)) {
				imageView.setImageBitmap(bitmap);		
		} else {
			if (setOnLoadOnly) {
				switch (item.fileType) {
				case 1:
					imageView.setImageBitmap(iconFileTypeOne);
					break;
				case 2:
					imageView.setImageBitmap(iconFileTypeTwo);
					break;
				case 3:
					imageView.setImageBitmap(iconFileTypeThree);
					break;
				case 4:
					imageView.setImageBitmap(iconFileTypeFour);
					break;
				case 5:
					imageView.setImageBitmap(iconFileTypeFive);
					break;
				default:
					imageView.setImageBitmap(iconFileTypeDefault);
					break;
				}
			} else {
				
				if(bitmap != null && bitmap.equals(PlaceholderBitmaps.defaultBitmap)){
					// Created on the first need and then shared by every placeholder row.
					if (placeholderBitmap == null) {
						placeholderBitmap = Bitmap.createBitmap(
								AppUtils.sThumbnailSize, AppUtils.sThumbnailSize,
										Bitmap.Config.RGB_565);
						placeholderBitmap.eraseColor(placeholderColor);
					}
					imageView.setImageBitmap(placeholderBitmap);
				}else{
					imageView.setImageBitmap(PlaceholderBitmaps.defaultBitmap);
				}
			}
		}
	}

    /**
     * Returns mMode for a menu position, or -1 when out of range. This holds whatever the
     * current category is.
     */
    public int getItemMode(int position) {
        int result = -1;
        boolean validPosition = (position >= 0 && position < menuItems.size());
        if (validPosition) {
            result = ((IconInfo) menuItems.get(position)).mMode;
        }
        return result;
    }
}
