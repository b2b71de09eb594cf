/*
 * Checks and requests write access to external storage for one activity. When access is already
 * held, requestPermissions reports completion through the callback. Otherwise it shows the system
 * dialog.
 */
package com.tellalia.pinying;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Asks for the storage access that sharing local images needs. */
public class PermissionHelper {
    /**
     * Every permission here must be granted for hasPermissions to be true.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The activity's permission result carries this code so it can be told apart from other
     * requests.
     */
    private static final int REQUEST_CODE = 1001;

    public interface PermissionCallback {
        void onComplete();
    }

    private final Activity activity;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first permission that is not granted.
                return false;
            }
        }
        return true;
    }

    /** Asks the user, or with access already granted reports completion at once. */
    public void requestPermissions() {
        if (hasPermissions()) {
            // With no callback set, a granted request does nothing further.
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            // The answer arrives in the activity's onRequestPermissionsResult, not here, so the
            // callback is not called on this path.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }
}
