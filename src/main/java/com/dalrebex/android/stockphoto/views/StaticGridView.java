/*
 * Grid view that measures to the full height of all its rows. onMeasure passes the largest size
 * with AT_MOST as the height spec, then copies the measured height into the layout params, so the
 * parent lays it out at that height.
 */
package com.dalrebex.android.stockphoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class StaticGridView extends GridView {
    public StaticGridView(Context context) {
        super(context);
    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure all rows so the grid takes its full height instead of scrolling
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = getMeasuredHeight();
    }
}
