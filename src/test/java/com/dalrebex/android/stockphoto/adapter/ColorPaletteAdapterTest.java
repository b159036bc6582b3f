/*
 * Robolectric tests of ColorPaletteAdapter used as a GridView adapter. They check its twelve
 * swatches, a single selected position that a second tap on the same swatch resets to -1, the
 * highlight drawn on swatch views, and how a recycled convert view is reset. A second test checks
 * that the shared instance from getInstance() builds views for the current activity and not for
 * one already destroyed.
 */
package com.dalrebex.android.stockphoto.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dalrebex.android.stockphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Colour swatches of the advanced search: one selected at most, a second tap clears it. */
@RunWith(RobolectricTestRunner.class)
public class ColorPaletteAdapterTest {

    @Test
    public void tapSelectsTapAgainClearsAndRecycledSwatchesLoseTheHighlight() {
        ColorPaletteAdapter adapter = new ColorPaletteAdapter(RuntimeEnvironment.getApplication());
        GridView parent = new GridView(RuntimeEnvironment.getApplication());
        assertEquals(12, adapter.getCount());
        // The item is an Integer colour in ARGB form; the cast unboxes it for the numeric
        // assertEquals.
        assertEquals(0xFFE53935, (int) adapter.getItem(0));

        View three = adapter.getView(3, null, parent).findViewById(R.id.ib_colorpalette);
        View five = adapter.getView(5, null, parent).findViewById(R.id.ib_colorpalette);
        three.performClick();
        assertEquals(3, adapter.getSelectedPosition());
        // Tapping 5 after 3 moves the selection, and the earlier swatch's view must lose its
        // highlight too.
        five.performClick();
        assertEquals(5, adapter.getSelectedPosition());
        assertTrue(five.isSelected());
        assertFalse(three.isSelected());
        // Tapping the selected swatch again clears the selection to -1.
        five.performClick();
        assertEquals(-1, adapter.getSelectedPosition());
        assertFalse(five.isSelected());

        three.performClick();
        // The view that showed the selected position 3 is reused for position 7. It must drop the
        // highlight, while the adapter still reports 3 as selected.
        View recycled = adapter.getView(7, three, parent).findViewById(R.id.ib_colorpalette);
        assertFalse(recycled.isSelected());
        assertEquals(3, adapter.getSelectedPosition());
    }

    /** The palette is shared by every results screen: it must not keep the first one after it closes. */
    @Test
    public void theSharedPaletteKeepsNoClosedScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The instance is first obtained with an activity that is destroyed straight after.
        ColorPaletteAdapter.getInstance(first.get());
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        View swatch = ColorPaletteAdapter.getInstance(second).getView(0, null, new GridView(second));
        // The swatch's context must not be the destroyed first activity.
        assertNotSame(first.get(), swatch.getContext());
    }
}
