/*
 * Holds filter codes as public static non-final strings, so a reassignment is seen by every later
 * reader.
 */
package com.dalrebex.android.stockphoto.utils;

public class StringConstants {
	public static String photoFilter = "1";
	public static String vectorFilter = "2";
	public static String editorialFilter = "";
	public static String allFilter = "";
}
