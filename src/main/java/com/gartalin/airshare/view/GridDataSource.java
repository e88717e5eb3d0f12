package com.gartalin.airshare.view;

import android.graphics.Canvas;

/**
 * Supplies item count, size, column count and drawing for a grid.
 */
public interface GridDataSource {

	void drawItem(int index, Canvas canvas, float left, float top, float w, float h);

	int getItemWidth();

	int getItemHeight();

	int getColumns();

	void onItemSelected(int index);

	int getItemCount();
}
