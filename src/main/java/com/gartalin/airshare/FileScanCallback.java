/*
 * Applies scan results to MainActivity only when they belong to the directory currently shown;
 * results from an older scan are dropped.
 */
package com.gartalin.airshare;

import com.gartalin.airshare2.ParamParser;

import java.util.ArrayList;

class FileScanCallback extends FileScanner {

    final MainActivity activity;

    FileScanCallback(MainActivity instance) {
        activity = instance;
    }

    @Override
    public void onFilesLoaded(String pathScanned, ArrayList itemsFound) {
        ParamParser.check(activity.currentPath.equals(pathScanned));
        if (activity.currentPath.equals(pathScanned)) {
            activity.items = itemsFound;
            activity.updateNavigation();
        }
    }
}
