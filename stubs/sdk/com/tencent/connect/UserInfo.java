// Stand-in for the QQ open SDK's profile request (a sign-in service, not rebuilt): no profile service answers, so it refuses.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(UiError.UNAVAILABLE, "no QQ profile for " + token.getOpenId(), null));
    }
}
