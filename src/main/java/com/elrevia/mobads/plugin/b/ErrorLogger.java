/*
 * Logs a throwable at error level under the SDK's "SCAdSdk" tag; a throwable with no message logs
 * the text "null".
 */
package com.elrevia.mobads.plugin.b;

import android.util.Log;

public class ErrorLogger {

    public static void log(Throwable e) {
        Log.e("SCAdSdk", String.valueOf(e.getMessage()), e);
    }
}
