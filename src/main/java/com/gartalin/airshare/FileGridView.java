/*
 * GridView subclass with the three standard constructors; the AttributeSet ones let layouts
 * inflate it, as ASAppView does for R.id.filegrid.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FileGridView extends GridView {
    public FileGridView(Context context) {
        super(context);
    }

    public FileGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
