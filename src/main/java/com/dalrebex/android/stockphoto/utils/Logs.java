package com.dalrebex.android.stockphoto.utils;

// Logging calls are no-ops in this build.
public class Logs {

    /**
     * Every method here discards its arguments, so calls have no output.
     */
    public static void info(String tag, String message) {
    }

    public static void error(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }
}
