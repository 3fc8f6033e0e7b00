/*
 * Handler that, for message code 10, casts msg.obj to a View and asks the input method manager to
 * show the soft keyboard for it with SHOW_IMPLICIT; every other code is ignored. Messages run on
 * the looper of the thread that created the handler.
 */
package com.talbebex.recorderplus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHandler extends Handler {

    final MainApplication application;

    public KeyboardHandler(MainApplication application) {
        this.application = application;
    }

    @Override public void handleMessage(Message msg) {
        switch( msg.what ){
            case 10:
                // show the soft keyboard for the view passed in msg.obj
                ((InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput((View) msg.obj, InputMethodManager.SHOW_IMPLICIT);
                break;
            default:
                break;
        }
    }
}
