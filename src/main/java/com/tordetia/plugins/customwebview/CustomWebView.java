/*
 * Logs each string it is given under a fixed tag and returns it unchanged.
 */
package com.tordetia.plugins.customwebview;

import android.util.Log;

public class CustomWebView {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }

    public String openWebView(String value) {
        Log.i("openWebView", value);
        return value;
    }
}
