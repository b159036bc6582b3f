/*
 * Button whose typeface comes from the required "buttonFont" attribute in the app namespace,
 * turned into a Typeface through FontStyle.fromName. A missing attribute throws
 * IllegalArgumentException. The layout editor preview skips the font lookup.
 */
package com.dalrebex.android.stockphoto.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalrebex.android.stockphoto.utils.FontStyle;

public class SFFontButton extends Button {

    public SFFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        String fontName = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "buttonFont");
        if (fontName == null) {
            throw new IllegalArgumentException("You must provide \"buttonFont\" for your text view");
        }
        Typeface customFont = FontStyle.fromName(fontName).createTypeface(context);
        setTypeface(customFont);

    }
}
