// Stand-in for the Xiaomi game-center SDK's payment callback (a billing service, not rebuilt).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code, String message);
}
