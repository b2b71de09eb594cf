package app.util;

import android.app.Activity;
import android.content.Context;

import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;

/**
 * The settings screens' access to the app's sounds, caches, ids and login flavours.
 */
public class AppInfo {

    /** Plays the click, or with isSoundEffect false the diamond reward sound. */
    public static void playSound(Context context, boolean isSoundEffect) {
        SoundPoolUtil.getInstance().rewardDiamond(context, isSoundEffect);
    }

    /** Clears the image or game cache ("success"/"fail"), or with clear false tells its size. */
    public static String cacheSizeOrClear(Context context, boolean clear, String kind) {
        return SoundPoolUtil.getInstance().dispatchCache(context, clear, kind);
    }

    public static String loadDeviceId(Context context) {
        return SoundPoolUtil.getDeviceId(context);
    }

    public static String getVersionName(Context context) {
        return AndroidUtils.getVersionName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The login of a phone maker's build, created by its class name with (Activity, LoginCallBack),
     * or null when this build does not hold it.
     */
    public static ThirdPartyLogin createLoginPage(String className, Activity activity, ThirdPartyLogin.LoginCallBack callBack) {
        try {
            return (ThirdPartyLogin) Class.forName(className)
                    .getConstructor(Activity.class, ThirdPartyLogin.LoginCallBack.class)
                    .newInstance(activity, callBack);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
