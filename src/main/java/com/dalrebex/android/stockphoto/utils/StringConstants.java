package com.dalrebex.android.stockphoto.utils;

public class StringConstants {
	/**
	 * These fields are public and not final, so any caller can reassign them for the whole
	 * process.
	 */
	public static String valueOne = "1";
	public static String valueTwo = "2";
	public static String emptyFirst = "";
	public static String emptySecond = "";
}
