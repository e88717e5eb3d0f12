package com.gartalin.airshare;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.gartalin.airshare.media.MediaDirScanner;
import com.gartalin.airshare.media.ScanResult;

/**
 * Handles item clicks in the main grid view.
 * Navigates all levels of the file browser:
 *   - level 0: category grid, opens sub-category lists
 *   - level 1: per-category directory list, opens a device directory
 *   - level 2: file browser, navigates into folders or opens media files
 */
class MainItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Activity whose navigation fields this listener reads and changes; every click is read
     * against its current navLevel.
     */
    final MainActivity activity;

    MainItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // navLevel decides which list the position indexes: the category grid, dirs, or
        // items.
        switch (activity.navLevel) {
            case 0: {
                // Main category grid: open the chosen category's directory list
                switch (activity.gridAdapter.getItemMode(position)) {
                    // Modes 1 to 5 set category to the mode value, move to level 1 and load that
                    // mode's directories. cancelScan drops any queued file-browser scan.
                    case 1:
                        activity.category = 1;
                        activity.navLevel = 1;
                        activity.dirs = MediaDirScanner.getDirs(1);
                        activity.fileBrowser.cancelScan();
                        break;
                    case 2:
                        activity.category = 2;
                        activity.navLevel = 1;
                        activity.dirs = MediaDirScanner.getDirs(2);
                        activity.fileBrowser.cancelScan();
                        break;
                    case 3:
                        activity.category = 3;
                        activity.navLevel = 1;
                        activity.dirs = MediaDirScanner.getDirs(3);
                        activity.fileBrowser.cancelScan();
                        break;
                    case 4:
                        activity.category = 4;
                        activity.navLevel = 1;
                        activity.dirs = MediaDirScanner.getDirs(4);
                        activity.fileBrowser.cancelScan();
                        break;
                    case 5:
                        activity.category = 5;
                        activity.navLevel = 1;
                        activity.dirs = MediaDirScanner.getDirs(5);
                        activity.fileBrowser.cancelScan();
                        break;
                    // Modes 6 and 7 open other screens and leave navLevel unchanged. Any other
                    // mode changes nothing, but the navigation is still refreshed.
                    case 6:
                        activity.startAppView();
                        break;
                    case 7:
                        activity.startAirControl();
                        break;
                }
                activity.updateNavigation();
                break;
            }
            case 1: {
                // Per-category directory list: open the device directory and switch to file browser
                if (position >= activity.dirs.size() || position < 0) break;
                // The level becomes 2 before the directory opens, so updateNavigation draws the
                // file browser.
                activity.navLevel = 2;
                activity.openDirectory(((ScanResult) activity.dirs.get(position)).dir.getPath());
                activity.updateNavigation();
                break;
            }
            case 2: {
                // File browser: navigate into folders or open media files
                Log.i("MainActivity", "position : " + position);
                // A position outside items is ignored.
                if (position >= activity.items.size() || position < 0) break;
                MediaItem item = (MediaItem) activity.items.get(position);
                // Folders reopen the browser in place at level 2. Files stop any scan first and
                // pass the clicked position on to the media screen.
                if (item.isDirectory) {
                    activity.openDirectory(item.getFullPath());
                } else {
                    activity.fileBrowser.cancelScan();
                    activity.openMedia(com.gartalin.lib.FileTypes.getFileType(item.name), position);
                }
                break;
            }
        }
    }
}
