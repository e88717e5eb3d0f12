package com.gartalin.airshare.view;

import android.graphics.Canvas;

/**
 * Supplies item count, size, the selected index and drawing for a grid.
 */
public interface GridDataSource {

	void drawItem(int index, Canvas canvas, float left, float top, float level, float alpha);

	int getItemWidth();

	int getItemHeight();

	int getSelectedIndex();

	void onItemSelected(int index);

	int getItemCount();
}
