package com.tellalia.txb.erge.view.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.activity.BaseActivity;

/**
 * A screen whose jobs need runtime permissions.
 */
public abstract class PermissionActivity extends BaseActivity {

    protected Context mContext = this;

    /**
     * True when the permission is granted. Otherwise the tip (a format taking the permission's
     * name) is shown, the permission is asked for, and the job is to be tried again.
     */
    public boolean checkPermission(int tipRes, PermissionRequest request) {
        if (ContextCompat.checkSelfPermission(this, request.permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        DeviceUtils.showShortToast(this, getString(tipRes, request.name) + request.reason);
        ActivityCompat.requestPermissions(this, new String[]{request.permission}, 0);
        return false;
    }
}
