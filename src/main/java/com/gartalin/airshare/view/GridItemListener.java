/*
 * Click callback for WmtGridView items; it receives the grid, the item position and the item id.
 */
package com.gartalin.airshare.view;

public interface GridItemListener {

	void onItemClick(WmtGridView parent, int position, long id);

}
