/*
 * Writes error-level log messages only while the static isDebug switch is true.
 */
package com.soldenor.mlplayer.utils;

import android.util.Log;

public class LogUtils {

    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
