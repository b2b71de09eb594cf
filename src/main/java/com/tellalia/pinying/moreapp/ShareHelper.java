/*
 * Shows short toasts from one shared instance. Each new toast cancels the previous one, so
 * messages replace each other instead of queuing.
 */
package com.tellalia.pinying.moreapp;

import android.app.Activity;
import android.widget.Toast;

/** Shows the share flow's messages, one toast at a time. */
public class ShareHelper {
    private static ShareHelper instance;
    private Toast toast;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void showToast(Activity activity, String message) {
        // Cancelling first keeps a burst of messages from showing one after another long after the
        // event.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Cancels any toast still showing and drops it, so none outlives the screen.
     */
    public void release() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
