package com.ralrelio.sdk;

import android.util.Log;

/**
 * Writes the SDK's log lines through android.util.Log under one tag. doNothing and info stand
 * where a caller only builds its message, so they write nothing.
 */
final class Logger {
    /**
     * Every line the SDK writes carries this tag, so filtering on it shows all of them.
     */
    static final String TAG = "RalrelioSdk";

    static void doNothing() {
    }

    static void info() {
    }

    /**
     * Writes at debug level.
     */
    static void log(String message) {
        Log.d(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * Despite the name, this writes at debug level, so these errors never appear among warnings or
     * errors.
     */
    static void ignoreError(String message) {
        Log.d(TAG, message);
    }

    static void ignoreError(String message, Throwable t) {
        Log.d(TAG, message, t);
    }

    static void logInfo(String message) {
        Log.i(TAG, message);
    }

    static void logInfoWithThrowable(String message, Throwable t) {
        Log.i(TAG, message, t);
    }

    static void logWarning(String message) {
        Log.w(TAG, message);
    }

    static void logWarningWithThrowable(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    static void logError(String message) {
        Log.e(TAG, message);
    }

    static void logErrorWithThrowable(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
