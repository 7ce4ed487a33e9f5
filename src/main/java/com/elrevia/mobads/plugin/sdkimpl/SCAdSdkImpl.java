/*
 * Holds process-wide SDK state: the application context the utilities read, and a switch for debug
 * logging. Holder creates the single instance on first use, and class initialisation guarantees it
 * is created only once.
 */
package com.elrevia.mobads.plugin.sdkimpl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class SCAdSdkImpl {

    private static final String TAG = "SCAdSdk";

    private boolean logEnable;
    private Context context;

    public static class Holder {
        private static final SCAdSdkImpl INSTANCE = new SCAdSdkImpl();

        public static SCAdSdkImpl getInstance() {
            return INSTANCE;
        }
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    /**
     * Call setLogEnable before init to see this log line. getContext returns null until init has
     * run.
     */
    public void init(Application application) {
        this.context = application.getApplicationContext();
        log("init " + context.getPackageName());
    }

    public Context getContext() {
        return context;
    }

    public void log(String msg) {
        if (logEnable) {
            Log.d(TAG, msg);
        }
    }
}
