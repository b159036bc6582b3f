/*
 * Converts dp to pixels and reads the display's pixel size for an activity context.
 */
package app.locale.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.locale.model.ScreenSize;

final class ScreenUtils {
    companion object {
        fun dpToPx(context: Context, dp: Int): Int {
            // Scales by the display density and truncates, e.g. 10 dp at density 2.75 gives 27.5,
            // returned as 27.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
        }

        fun getScreenSize(context: Context): ScreenSize {
            val displayMetrics: DisplayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            return ScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
    }
}
