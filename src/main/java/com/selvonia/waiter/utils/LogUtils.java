package com.selvonia.waiter.utils;

import android.util.Log;

/**
 * Debug logging, switched on by the restaurant's waiter_debug flag at restaurant login.
 */
public class LogUtils {

    /**
     * Off by default, and stays off until it is set.
     */
    public static boolean DEBUG_LOG = false;

    public static void debug(String tag, String msg) {
        if (DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }
}
