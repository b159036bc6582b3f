/*
 * Text view whose typeface comes from the required "customFont" attribute in the app namespace,
 * turned into a Typeface through FontStyle.fromName. A missing attribute throws
 * IllegalArgumentException. The layout editor preview skips the font lookup.
 */
package com.dalrebex.android.stockphoto.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrebex.android.stockphoto.utils.FontStyle;

public class SFTextView extends TextView {

    public SFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        String fontName = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "customFont");
        if (fontName == null) {
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");
        }
        Typeface customFont = FontStyle.fromName(fontName).createTypeface(context);
        setTypeface(customFont);

    }
}
