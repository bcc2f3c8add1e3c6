/*
 * Logs an exception and its stack trace at error level under the tag ErrorLogger.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(final Exception e) {
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
