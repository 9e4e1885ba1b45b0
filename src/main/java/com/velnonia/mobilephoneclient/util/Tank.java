/*
 * Writes debug logs under one tag, and turns a null message into the text "null" so a line is
 * still logged.
 */
package com.velnonia.mobilephoneclient.util;

import android.util.Log;

/**
 * 应用日志
 */
public class Tank {

    public static final String TAG = "mobilephoneclient";

    public static void Debug(String msg) {
        Log.d(TAG, msg == null ? "null" : msg);
    }
}
