/*
 * Plain holder that caches a grid cell's child views in the row's tag. AppGridAdapter fills icon
 * and title once per inflated cell and reads them back on reuse.
 */
package com.gartalin.airshare;

import android.widget.ImageView;
import android.widget.TextView;

/***************************
 * ***********************************
 * Holder for a list item's views
 *****************************************************************************/
class AppViewHolder {
    ImageView icon;
    TextView title;
    ImageView thumbnail;
    ImageView overlayIcon;
}
