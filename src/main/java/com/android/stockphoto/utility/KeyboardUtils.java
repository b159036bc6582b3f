/*
 * Hides, shows or toggles the soft keyboard for an activity through InputMethodManager.
 */
package com.android.stockphoto.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity context) {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, which is taken from the focused view. With nothing focused,
        // the method returns and leaves the keyboard as it is.
        View v = context.getCurrentFocus();

        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity context) {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // This toggles rather than forces, so a keyboard that is already up gets hidden.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void toggleKeyboard(Activity context) {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // isActive() reports whether any view is active in the input method, not whether the
        // keyboard is visible.
        if (inputManager.isActive())
            hideKeyboard(context);
        else
            showKeyboard(context);
    }

}
