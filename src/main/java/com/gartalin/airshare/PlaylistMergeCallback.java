/*
 * When a folder scan finishes, makes the scanned list the activity's items, appends the old items
 * whose names the scan lacks, then reports both the old and the new list.
 */
package com.gartalin.airshare;

import java.util.ArrayList;
import java.util.Iterator;

class PlaylistMergeCallback extends FileScanner {
	final BaseActivity mBase;
	PlaylistMergeCallback(BaseActivity base) {
		mBase = base;
	}
	
	@Override
	public void onFilesLoaded(String path, ArrayList list) {
		synchronized (mBase.mItems) {
			if (list == null || mBase.mItems.size() == 0)
				return;
			
			//Merge the old items into the new playlist
			ArrayList backup = mBase.mItems;
			ArrayList newItems = new ArrayList();
			for (Iterator i = backup.iterator(); i.hasNext();) {
				MediaItem item = (MediaItem) i.next();
				
				boolean missingFromScan = true;
				for (Iterator ii = list.iterator(); ii.hasNext();) {
					MediaItem i2 = (MediaItem)ii.next();
					if (item.name.equals(i2.name)) {
						missingFromScan = false;
					}
				}
				
				// E.g. old [a, x] and scan [a, b] give [a, b, x]; matching is by name only.
				if (missingFromScan) {
					newItems.add(item);
				}
			}
			
			list.addAll(newItems);
			mBase.mItems = list;
			mBase.onListUpdated(backup, mBase.mItems);
		}
	}
}
