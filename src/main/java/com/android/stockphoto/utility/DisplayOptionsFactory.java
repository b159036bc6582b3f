/*
 * Builds Universal Image Loader display options with caller-chosen memory and disk caching and
 * fixed placeholder, decoding and display settings.
 */
package com.android.stockphoto.utility;

import android.graphics.Bitmap;
import android.os.Handler;

import com.dalrebex.android.stockphoto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class DisplayOptionsFactory {

    /**
     * Holds the last options built; each call overwrites it.
     */
    private static DisplayImageOptions options;

    public static DisplayImageOptions createOptions(boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.resetViewBeforeLoading(false);
        // The same default thumbnail stands in while loading, for an empty URI and after a
        // failure.
        b.showImageOnLoading(R.drawable.default_thumb);
        b.showImageForEmptyUri(R.drawable.default_thumb);
        b.showImageOnFail(R.drawable.default_thumb);
        b.cacheInMemory(cacheInMemory);
        b.cacheOnDisk(cacheOnDisk);

        b.considerExifParams(false);
        // Images are subsampled by a power of two (1, 2, 4, 8 and so on) when decoded, instead of
        // an exact scale.
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        // ARGB_8888 uses 4 bytes per pixel.
        b.bitmapConfig(Bitmap.Config.ARGB_8888);
        b.displayer(new SimpleBitmapDisplayer());
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        b.handler(new Handler());

        options = b.build();
        return options;
    }

}
