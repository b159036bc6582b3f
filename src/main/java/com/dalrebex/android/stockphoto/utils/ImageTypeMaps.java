/*
 * Fills two static integer-keyed lookup tables once, when the class loads. Size labels cover keys
 * 0 to 11 and type tags cover keys 0 to 10.
 */
package com.dalrebex.android.stockphoto.utils;

import android.util.ArrayMap;

/**
 * Size labels and type tags of the image renditions, keyed by rendition id.
 */
public class ImageTypeMaps {
	public static ArrayMap<Integer, String> sizeLabels = new ArrayMap<Integer, String>();

	public static ArrayMap<Integer, String> typeTags;

	static {
		// Several keys share a label; for example 7 through 10 all map to "TIFF", so a label
		// cannot be turned back into a single key.
		sizeLabels.put(11, "NA");
		sizeLabels.put(10, "TIFF");
		sizeLabels.put(9, "TIFF");
		sizeLabels.put(8, "TIFF");
		sizeLabels.put(7, "TIFF");
		sizeLabels.put(6, "L");
		sizeLabels.put(5, "XL");
		sizeLabels.put(4, "L");
		sizeLabels.put(3, "L");
		sizeLabels.put(2, "ML");
		sizeLabels.put(1, "M");
		sizeLabels.put(0, "S");
	}

	static {
		typeTags = new ArrayMap<Integer, String>();
		// typeTags has no entry for 11, so get(11) returns null while sizeLabels.get(11) returns
		// "NA".
		typeTags.put(10, "");
		typeTags.put(9, "tiff");
		typeTags.put(8, "cel");
		typeTags.put(7, "poel");
		typeTags.put(6, "mega");
		typeTags.put(5, "super");
		typeTags.put(4, "mega_jpg");
		typeTags.put(3, "high");
		typeTags.put(2, "hiweb");
		typeTags.put(1, "med");
		typeTags.put(0, "low");
	}
	
}
