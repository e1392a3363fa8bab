package com.ralrelio.sdk;

import android.util.Log;

/**
 * The banner's short log calls, written under Logger's tag. d() stands where the caller only
 * builds its message, so it writes nothing.
 */
final class LogWrap {
    static void d() {
    }

    static void i(String message) {
        Log.i(Logger.TAG, message);
    }

    static void i(String message, Throwable t) {
        Log.i(Logger.TAG, message, t);
    }

    static void w(String message) {
        Log.w(Logger.TAG, message);
    }

    static void w(String message, Throwable t) {
        Log.w(Logger.TAG, message, t);
    }

    static void e(String message) {
        Log.e(Logger.TAG, message);
    }

    static void e(String message, Throwable t) {
        Log.e(Logger.TAG, message, t);
    }
}
