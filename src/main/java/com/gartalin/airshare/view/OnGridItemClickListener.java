/*
 * Callback receiving the grid view, position and id of a clicked item.
 */
package com.gartalin.airshare.view;

public interface OnGridItemClickListener {
    public void onGridItemClick(WmtGridView gridView, int position, long id);
}
