package com.renrolia.mobblicense;

import android.util.Log;

/**
 * Logger of the license classes, writing to the Android log.
 */
public class AndroidLog {

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
