package com.callalin.tools;

import android.util.Log;

/**
 * @description Logger
 */
public class Logger {

    /**
     * The message is formatted only when args are given, so a bare message may hold '%'.
     */
    public static void info(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void warning(String tag, String msg, String where, Throwable throwable) {
        Log.w(tag, msg + " [" + where + "]", throwable);
    }
}
