package com.gartalin.airshare.view;

/**
 * Implemented by long-click handlers of WmtGridView; the grid itself is passed as parent.
 */
public interface ItemLongClickListener {
	/**
	 * Callback invoked when an item of a {@link WmtGridView} is long clicked.
	 *
	 * @param parent The grid view where the long click happened.
	 * @param position The position of the item in the adapter.
	 * @param id The row id of the item.
	 * @return True if the callback consumed the long click.
	 */
	boolean onItemLongClick(WmtGridView parent,
			int position, long id);

}
