// Stand-in for Umeng analytics (an analytics service; the served package's classes fail the JVM's bytecode verifier, so it cannot load here): nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
