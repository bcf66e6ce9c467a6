/*
 * Writes error messages and their throwables to the Android log, all under one fixed tag.
 */
package com.renrolia.mca.utils;

import android.util.Log;

/**
 * Log of the screen framework.
 */
public final class Logger {

    private static final String TAG = "MCA";

    private Logger() {
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
