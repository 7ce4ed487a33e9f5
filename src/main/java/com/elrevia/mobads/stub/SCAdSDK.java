/*
 * Public entry point that forwards each call to the SCAdSdkImpl singleton. Call setLogEnable
 * before init if init itself should be logged.
 */
package com.elrevia.mobads.stub;

import android.app.Application;

import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

/**
 * SDK 入口
 */
public class SCAdSDK {

    private static final SCAdSDK INS = new SCAdSDK();

    public static SCAdSDK getINS() {
        return INS;
    }

    public void setLogEnable(boolean logEnable) {
        SCAdSdkImpl.Holder.getInstance().setLogEnable(logEnable);
    }

    public void init(Application application) {
        SCAdSdkImpl.Holder.getInstance().init(application);
    }
}
