/*
 * Logs an exception and its stack trace under the "Wellaren" tag; a null message is logged as
 * "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorHandler {

    public static void log(Exception ex) {
        Log.e("Wellaren", String.valueOf(ex.getMessage()), ex);
    }
}
