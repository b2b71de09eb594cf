package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.UserSetting;

import app.album.AppPrefs;

/**
 * The signed-in user and the parents' settings, in the "setting" preferences. The user is kept as
 * JSON under "user_info"; "islogin" is 1 while signed in, and logging out sets it to 0, after
 * which no user is loaded.
 */
public class UserPrefs {

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_IS_LOGIN = "islogin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppPrefs.PREF_SETTING, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user as signed in.
     */
    public static void saveUserInfo(MyUserInfo.DataBean user, Context context) {
        user.setIslogin(1);
        prefs(context).edit()
                .putString(KEY_USER_INFO, new Gson().toJson(user))
                .putInt(KEY_IS_LOGIN, 1)
                .commit();
    }

    /**
     * The stored user with islogin 1, or null when none is stored or the user has logged out.
     */
    public static MyUserInfo.DataBean loadUserInfo(Context context) {
        SharedPreferences sp = prefs(context);
        String json = sp.getString(KEY_USER_INFO, null);
        if (json == null || sp.getInt(KEY_IS_LOGIN, 0) == 0) {
            return null;
        }
        return new Gson().fromJson(json, MyUserInfo.DataBean.class);
    }

    /**
     * The parents' settings, with the defaults that AppPrefs reads: eye protection off,
     * posture reminder on, mobile downloads allowed, no time limit.
     */
    public static UserSetting loadUserSetting(Context context) {
        SharedPreferences sp = prefs(context);
        UserSetting setting = new UserSetting();
        setting.setEyeset(sp.getInt(AppPrefs.KEY_EYE_SET, 0));
        setting.setSitpose(sp.getInt(AppPrefs.KEY_SIT_POSE, 1));
        setting.setSetwlan(sp.getBoolean(AppPrefs.KEY_DOWNLOAD_ALLOW_4G, true));
        setting.setTimecontrol(sp.getLong(AppPrefs.KEY_TIME_CONTROL, 0));
        return setting;
    }
}
