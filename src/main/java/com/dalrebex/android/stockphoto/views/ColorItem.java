/*
 * Image button that makes itself square. After the normal measure pass, it reuses the measured
 * width as the height, so its size follows the width that the parent allows.
 */
package com.dalrebex.android.stockphoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ColorItem extends ImageButton {
    public ColorItem(Context context) {
        super(context);
    }

    public ColorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
