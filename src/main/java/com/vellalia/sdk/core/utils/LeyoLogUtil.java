/*
 * Writes info and error logs under one tag, but only after setDebug(true); by default both calls
 * do nothing.
 */
package com.vellalia.sdk.core.utils;

import android.util.Log;

/**
 * SDK日志，只在debug时输出
 */
public class LeyoLogUtil {

    private static final String TAG = "LeyoSDK";
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logI(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
