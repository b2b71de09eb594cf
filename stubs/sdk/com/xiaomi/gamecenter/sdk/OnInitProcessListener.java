// Stand-in for the Xiaomi game-center SDK's init callback (a sign-in and billing service, not rebuilt).
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
    void finishInitProcess(int code, String message);
}
