// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): its Logger, writing through android.util.Log
// under the tag when debug is on.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static boolean sDebug;
    private static String sTag = "NoHttp";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void i(Object msg) {
        if (sDebug) Log.i(sTag, text(msg));
    }

    public static void e(Object msg) {
        if (sDebug) Log.e(sTag, text(msg));
    }

    private static String text(Object msg) {
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }
}
