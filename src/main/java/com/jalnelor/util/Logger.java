/*
 * Forwards info messages to Android's Log under the given tag.
 */
package com.jalnelor.util;

import android.util.Log;

/**
 * Logging under the caller's tag.
 */
public class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
