package com.miridor.view.activity.unity;

/**
 * Login outcome receiver; MyUnityPlayerActivity calls it from a background thread.
 */
public interface UnityCallBack {
    void onSuccess(String info);

    void onFailure(String error);
}
