/*
 * Thin wrapper over android.util.Log at debug, info, warning and error levels. The two-argument
 * forms join key and message with one space, so d("pay", "ok") logs "pay ok".
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * 日志工具，所有日志使用同一个TAG
 */
public class Logger {
    private static final String TAG = "TALTEVEL";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String key, String msg) {
        Log.d(TAG, key + " " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String key, String msg) {
        Log.i(TAG, key + " " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
