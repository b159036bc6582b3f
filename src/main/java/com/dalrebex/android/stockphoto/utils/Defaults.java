/*
 * Supplies a fixed default id: getDefaultId returns 1 on every call.
 */
package com.dalrebex.android.stockphoto.utils;

public class Defaults {

	public static int getDefaultId() {
        return 1;
    }

}
