/*
 * Static logging to the Android log: each public method builds one message and hands a priority to
 * log, which tags the line with the caller's simple class name and prefixes the caller's method
 * name. Formatting falls back to the raw format string when it fails.
 */
package com.qualadex.android;

import android.util.Log;

import java.util.Locale;

/**
 * Static logging facade. Each line is tagged with the calling class and names the calling method.
 */
public final class Debug {

    private Debug() {
    }

    public static void v() {
        log(Log.VERBOSE, "");
    }

    public static void v(Object message) {
        log(Log.VERBOSE, String.valueOf(message));
    }

    public static void v(String format, Object... args) {
        log(Log.VERBOSE, format(format, args));
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void e(Object message) {
        // A Throwable is logged with its full stack trace rather than its toString.
        if (message instanceof Throwable) {
            log(Log.ERROR, Log.getStackTraceString((Throwable) message));
        } else {
            log(Log.ERROR, String.valueOf(message));
        }
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments the format is logged as is, so a literal % cannot throw; a null format
        // becomes "null".
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static void log(int priority, String message) {
        // The depth of 2 holds only while log is called directly from a public method; another
        // helper in between would tag the wrong frame.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] log, [1] the public method, [2] its caller
        StackTraceElement caller = trace.length > 2 ? trace[2] : trace[trace.length - 1];
        String className = caller.getClassName();
        // For com.qualadex.android.App the tag is App; a name without a dot stays whole, since
        // lastIndexOf gives -1.
        String tag = className.substring(className.lastIndexOf('.') + 1);
        Log.println(priority, tag, caller.getMethodName() + "(): " + message);
    }
}
