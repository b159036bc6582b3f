/*
 * Frame layout that shows its checked state as a tinted overlay. setChecked stores the flag and
 * sets a darkerDark foreground at alpha 180 when checked, or a transparent one when not. toggle
 * flips the state through setChecked, so the overlay and the flag stay in step.
 */
package com.dalrebex.android.stockphoto.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.dalrebex.android.stockphoto.R;

public class CheckableLayout extends FrameLayout implements Checkable {
    private boolean checked;
    private Context context;

    public CheckableLayout(Context context) {
        super(context);
        this.context = context;
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Both drawables are built anew on every call. An alpha of 180 on the 0 to 255 scale makes
        // the overlay about 70% opaque, so the content stays visible through it.
        final ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.darkerDark));
        final ColorDrawable colorDrawableEmpty = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        colorDrawable.setAlpha(180);
        this.checked = checked;
        setForeground(checked ? colorDrawable : colorDrawableEmpty);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
