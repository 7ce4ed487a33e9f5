/*
 * Progress dialog that takes its message in show(String). Its hide dismisses the window rather
 * than only hiding it.
 */
package com.zaldarel.unity.views;

import android.app.ProgressDialog;
import android.content.Context;

public class ZjProgressDialog extends ProgressDialog {

    public ZjProgressDialog(Context context) {
        super(context);
    }

    public void show(String msg) {
        setMessage(msg);
        show();
    }

    @Override
    public void hide() {
        dismiss();
    }
}
