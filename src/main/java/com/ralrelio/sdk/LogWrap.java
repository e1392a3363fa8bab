package com.ralrelio.sdk;

/**
 * The banner's short log calls, written through Logger. d() stands where the caller only builds
 * its message, so it writes nothing.
 */
final class LogWrap {
    /**
     * Takes no message and writes nothing.
     */
    static void d() {
    }

    /**
     * Each overload forwards to the Logger method of the same level, so every line keeps Logger's
     * tag.
     */
    static void i(String message) {
        Logger.logInfo(message);
    }

    static void i(String message, Throwable t) {
        Logger.logInfoWithThrowable(message, t);
    }

    static void w(String message) {
        Logger.logWarning(message);
    }

    static void w(String message, Throwable t) {
        Logger.logWarningWithThrowable(message, t);
    }

    static void e(String message) {
        Logger.logError(message);
    }

    static void e(String message, Throwable t) {
        Logger.logErrorWithThrowable(message, t);
    }
}
