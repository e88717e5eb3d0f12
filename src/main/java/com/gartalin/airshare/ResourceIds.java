/*
 * Constant arrays of attribute resource ids: one holds only the fullscreen background color, the
 * other eight attributes for background colors, durations and item counts.
 */
package com.gartalin.airshare;

public final class ResourceIds {
    public static final int[] singleAttrIds = { R.attr.fullscreenBackgroundColor };
    public static final int[] attrIdArray = { R.attr.backgroundColors, R.attr.durationFullscreen,
            R.attr.durationNormal, R.attr.durationStep, R.attr.initialBackgroundColorIndex,
            R.attr.itemsDown, R.attr.itemsHorizontal, R.attr.itemsUp };
}
