/*
 * A TextView for dialog titles that measures as usual and then checks whether the last line was
 * cut off with an ellipsis. If it was, it switches to at most two lines, adopts the medium text
 * appearance size and measures again.
 */
package com.gartalin.airshare.view;

import android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class DialogTitle extends TextView {

    public DialogTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogTitle(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                // A positive ellipsis count on the last line means the text did not fit.
                int ellipsisCount = layout.getEllipsisCount(lineCount-1);
                if (ellipsisCount > 0) {
                    setSingleLine(false);
                    setMaxLines(2);

                    // Reads the medium text appearance, taking index 0 as the text size in pixels.
                    TypedArray appearance = mContext.obtainStyledAttributes(null, R.styleable.TextAppearance,
                            android.R.attr.textAppearanceMedium, android.R.style.TextAppearance_Medium);
                    int textSize = appearance.getDimensionPixelSize(0, 0);
                    // Zero means no size was found, so the current size is kept.
                    if (textSize != 0) {
                        // textSize is already expressed in pixels
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    // The TypedArray must be recycled once its value has been read.
                    appearance.recycle();

                    // Line count and size changed, so the first measurement no longer holds.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
