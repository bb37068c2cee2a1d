/*
 * Scroll view whose height is capped by a pixel limit read from its layout attributes.
 */
package com.fenvenix.moment2.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.fenvenix.moment2.Styleables;

public class MaxHeightScrollView extends ScrollView {

    /**
     * This default applies only when the view is built without attributes.
     */
    private int maxHeight = 310;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.MAX_HEIGHT_SCROLL_VIEW);

            // When attributes are present but index 0 is unset, the cap becomes 200 pixels rather
            // than 310.
            maxHeight = ta.getDimensionPixelSize(0, 200);

            ta.recycle();
        }
    }

    // Limits the measured height to at most maxHeight.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's spec is dropped entirely, mode and size alike. A parent offering exactly
        // 500 still gets a view of at most 310 by default, and one offering only 150 can be
        // exceeded.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
