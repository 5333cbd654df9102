/*
 * Sends the library's debug, info and error messages to Android's log, all switched by one shared
 * static flag; String.valueOf makes a null message print as "null" instead of throwing.
 */
package com.teldavo.apicall.utils;

import android.util.Log;

import com.teldavo.apicall.request.HttpUrlApiHelper;

/**
 * The library's logging; silent while HttpUrlApiHelper.log is false.
 */
public class HTTPLOG {
    private static final String TAG = "HttpUrlApi";

    public static void printLog(String message) {
        if (HttpUrlApiHelper.log) Log.d(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (HttpUrlApiHelper.log) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (HttpUrlApiHelper.log) Log.e(tag, String.valueOf(message));
    }
}
