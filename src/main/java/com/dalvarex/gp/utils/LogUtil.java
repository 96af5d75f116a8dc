/*
 * Static pass-throughs to android.util.Log at debug, error, warning and info level; k is the
 * info-level one, and login tracking uses it.
 */
package com.dalvarex.gp.utils;

import android.util.Log;

/**
 * The SDK's log, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "UgameSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void k(String msg) {
        Log.i(TAG, msg);
    }
}
