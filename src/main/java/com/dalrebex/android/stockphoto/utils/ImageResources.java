package com.dalrebex.android.stockphoto.utils;

import com.dalrebex.android.stockphoto.R;

public class ImageResources {
	public static final String[] imageIds = {
		"42578900", "25321725", "44430849", "49138781", "33354251"
	};
	
	/**
	 * Each entry is a URI string for a drawable resource; five entries, the same count as
	 * imageIds.
	 */
	public static final String drawableUris[] = {
		"drawable://" + R.drawable.wallpaper_1,
        "drawable://" + R.drawable.wallpaper_2,
        "drawable://" + R.drawable.wallpaper_3,
        "drawable://" + R.drawable.wallpaper_4,
        "drawable://" + R.drawable.wallpaper_5
	};
}
