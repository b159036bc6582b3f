/*
 * Lists the bundled text font variants, each tied to an asset path. It turns a name or constant
 * into an Android Typeface loaded from the app's assets.
 */
package com.dalrebex.android.stockphoto.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

public enum FontStyle {
    SF_BOLD("fonts/SF-UI-Text-Bold.otf"),
    SF_BOLDITALIC("fonts/SF-UI-Text-BoldItalic.otf"),
    SF_HEAVY("fonts/SF-UI-Text-Heavy.otf"),
    SF_HEAVYITALIC("fonts/SF-UI-Text-HeavyItalic.otf"),
    SF_LIGHT("fonts/SF-UI-Text-Light.otf"),
    SF_LIGHTITALIC("fonts/SF-UI-Text-LightItalic.otf"),
    SF_MEDIUM("fonts/SF-UI-Text-Medium.otf"),
    SF_MEDIUMITALIC("fonts/SF-UI-Text-MediumItalic.otf"),
    SF_REGULAR("fonts/SF-UI-Text-Regular.otf"),
    SF_REGULARITALIC("fonts/SF-UI-Text-RegularItalic.otf"),
    SF_SEMIBOLD("fonts/SF-UI-Text-Semibold.otf"),
    SF_SEMIBOLDITALIC("fonts/SF-UI-Text-SemiboldItalic.otf"),
    SF_ULTRATHIN("fonts/SF-UI-Text-Ultrathin.otf"),
    SF_ULTRATHINITALIC("fonts/SF-UI-Text-UltrathinItalic.otf");

    private final String fontPath;

    FontStyle(String fontPath) {
        this.fontPath = fontPath;
    }

    public static FontStyle fromName(String name) {
        // Upper-casing with Locale.US keeps lookups stable under other device locales. "sf_bold"
        // gives SF_BOLD, an unknown name makes valueOf throw IllegalArgumentException, and a null
        // name throws NullPointerException.
        return FontStyle.valueOf(name.toUpperCase(Locale.US));
    }

    public Typeface createTypeface(Context context) {
        // Each call loads a new Typeface from the asset file.
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

}
