package com.android.stockphoto.utility;

import android.graphics.Bitmap;
import android.os.Handler;

import com.dalrebex.android.stockphoto.R;

public class DisplayOptionsFactory {

    private static d.g.a.b.c_2 options;

    /**
     * Builds a fresh option set on every call; the static field holds only the latest one.
     */
    public static d.g.a.b.c_2 createOptions(boolean cache, boolean isLocalThumb) {
        d.g.a.b.c_2.b_2 b = new d.g.a.b.c_2.b_2();
        b.d(false);
        // The same placeholder is used for the loading, empty and failed states.
        b.c(R.drawable.default_thumb);
        b.a(R.drawable.default_thumb);
        b.b(R.drawable.default_thumb);
        b.a(cache);
        b.b(isLocalThumb);

        b.c(false);
        b.a(d.g.a.b.j.d_2.IN_SAMPLE_POWER_OF_2);
        b.a(Bitmap.Config.ARGB_8888);
        b.a(new d.g.a.b.l.b_2());
        b.a(new Handler());

        options = b.a();
        return options;
    }

}
