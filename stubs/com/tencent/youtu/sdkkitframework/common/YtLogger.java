/*
 * Stand-in for the detection framework's logger, which no registry serves: each call goes to
 * android.util.Log.
 */
package com.tencent.youtu.sdkkitframework.common;

import android.util.Log;

public class YtLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
