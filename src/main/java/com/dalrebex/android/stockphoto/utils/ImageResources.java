package com.dalrebex.android.stockphoto.utils;

public class ImageResources {
	public static final String[] imageIds = {
		"42578900", "25321725", "44430849", "49138781", "33354251"
	};
	
	/**
	 * Each entry is a URI string for a drawable resource; five entries, the same count as
	 * imageIds.
	 */
	public static final String drawableUris[] = {
		"drawable://2131231122", 
        "drawable://2131231123", 
        "drawable://2131231124",
        "drawable://2131231125",
        "drawable://2131231126"
	};
}
