/*
 * Keeps the app's settings in Android SharedPreferences, spread over three files. "setting" holds
 * flags and timestamps, "category_list" holds the video and audio category lists as JSON, and
 * "audio_play_setting" holds the current audio album as JSON. Each getter opens its file in
 * private mode and returns a fixed default when the key is absent. Each setter writes
 * synchronously with commit(), and three of the boolean setters return whether that write
 * succeeded. Callers go through one lazily created instance, which has no fields of its own, so
 * all data lives in the preference files.
 */
package app.album;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellalia.txb.erge.model.AudioPlayAlbum;
import com.tellalia.txb.erge.model.home.Category;

import java.util.List;

public class AppPrefs {


    /**
     * Separate preference file used only for the stored audio album, so the album JSON never mixes
     * with the keys in the settings file.
     */
    public static final String PREF_AUDIO_PLAY = "audio_play_setting";
    public static final String KEY_AUDIO_PLAY_ALBUM = "audio_play_album";

    /**
     * Settings file shared by the eye, sit-pose, sleep, 4G, confirm and agreement keys, and by any
     * key passed to getLongValue/setLongValue.
     */
    public static final String PREF_SETTING = "setting";

    public static final String KEY_EYE_SET = "eyeset";
    public static final String KEY_SIT_POSE = "sitpose";
    //4g下载
    public static final String KEY_DOWNLOAD_ALLOW_4G = "kUserDefault_Download_Allow4G";
    public static final String KEY_TIME_CONTROL = "timecontrole";

    //分类
    public static final String PREF_CATEGORY_LIST = "category_list";
    public static final String KEY_CATEGORYS_VIDEO = "categorys_video";
    public static final String KEY_CATEGORYS_AUDIO = "categorys_audio";
    //进入睡眠
    public static final String KEY_ENTER_SLEEP = "enter_sleep";
    //进入睡眠具体时间
    public static final String KEY_ENTER_SLEEP_AT_TIME  = "enter_sleep_at_time";
    public static final String KEY_START_AT_TIME  = "start_at_time";
    public static final String KEY_CONFIRM_TIME  = "confirm_time";
    public static final String KEY_HAS_CONFIRM_OK  = "has_confirm_ok";
    //是否已经同意协议、隐私
    public static final String KEY_ACCEPT_AGREEMENT_PRIVACY  = "accept_agreement_privacy";

    /**
     * Created on the first getInstance call; since the class has no other fields, every instance
     * behaves the same.
     */
    private static AppPrefs instance;

    private AppPrefs(){}

    public static AppPrefs getInstance(){
        if (instance == null){
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * A t of 1101 selects KEY_EYE_SET with default 1^1 = 0; any other t selects KEY_SIT_POSE with
     * default 0^1 = 1. With nothing stored, t=1101 returns 0 and t=5 returns 1.
     */
    public int getEyeSetting(Context context,int t){
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        int type = (t == 1101) ? 1 : 0;
        return sp.getInt(type == 1 ? KEY_EYE_SET : KEY_SIT_POSE, type ^ 1);
    }

    /**
     * Uses the same t-to-key mapping as getEyeSetting, so a value written here for a given t is
     * the one read back there.
     */
    public void setEyeSetting(Context context,int t, int value){
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        int type = (t == 1101) ? 1 : 0;
        sp.edit().putInt(type == 1 ? KEY_EYE_SET : KEY_SIT_POSE, value).commit();
    }

    /**
     * A type of 0 reads the video list and any other type reads the audio list. Returns null when
     * nothing was saved, which callers can tell apart from an empty parsed list.
     */
    public List<Category> getCategories(Context context,int type) {
        SharedPreferences sp = context.getSharedPreferences(PREF_CATEGORY_LIST, Context.MODE_PRIVATE);
        String savedTabs =  sp.getString(type == 0 ? KEY_CATEGORYS_VIDEO : KEY_CATEGORYS_AUDIO, null);
        if (savedTabs == null) {
            return null;
        }
        List<Category> categories = JSONArray.parseArray(savedTabs, Category.class);
        return categories;
    }

    public void saveCategories(Context context,List<Category> categories,int type) {
        // A null or empty list writes nothing, so an earlier saved list for that type stays in
        // place and cannot be cleared through this method.
        if (categories == null || categories.size() <= 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_CATEGORY_LIST, Context.MODE_PRIVATE);
        String json = JSON.toJSONString(categories);
        sp.edit().putString(type == 0 ? KEY_CATEGORYS_VIDEO : KEY_CATEGORYS_AUDIO, json).commit();
    }

    public boolean isEnterSleep(Context context) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        // Defaults to false, so sleep mode counts as off until setEnterSleep(true) is committed.
        return share.getBoolean(KEY_ENTER_SLEEP, false);
    }

    public void setEnterSleep(Context context,boolean isEnter) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        share.edit().putBoolean(KEY_ENTER_SLEEP, isEnter).commit();
    }


    /**
     * Reads any long key from the settings file, with 0 when the key is missing.
     * KEY_ENTER_SLEEP_AT_TIME and KEY_START_AT_TIME have no accessor of their own in this class
     * and can be read and written through this pair.
     */
    public long getLongValue(Context context,String key){
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        return share.getLong(key,0);

    }

    public void setLongValue(Context context,String key,long value){
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        share.edit().putLong(key,value).commit();
    }


    public boolean isDownloadAllow4G(Context context) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        // Defaults to true, so downloads over 4G are allowed until the user turns them off.
        return share.getBoolean(KEY_DOWNLOAD_ALLOW_4G, true);
    }

    public boolean setDownloadAllow4G(Context context,boolean is) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        // Returns the commit() result, which is true when the value reached storage.
        return share.edit().putBoolean(KEY_DOWNLOAD_ALLOW_4G,is).commit();
    }


    public  void setConfirmTime(Context context,long time_long) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
          share.edit().putLong(KEY_CONFIRM_TIME,time_long).commit();
    }

    public long getConfirmTime(Context context) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        // Defaults to 0 when no confirm time has been stored.
        return share.getLong(KEY_CONFIRM_TIME,0);
    }

    public boolean isHasConfirmOk(Context context) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        return share.getBoolean(KEY_HAS_CONFIRM_OK,false);
    }

    public boolean setHasConfirmOk(Context context,boolean isOK) {
        SharedPreferences share = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        return share.edit().putBoolean(KEY_HAS_CONFIRM_OK,isOK).commit();
    }
    /**
     * 获取音乐播放的专辑
     */
    public AudioPlayAlbum getAudioPlayAlbum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_AUDIO_PLAY, Context.MODE_PRIVATE);
        // A missing key yields null instead of an empty album object.
        String json = sp.getString(KEY_AUDIO_PLAY_ALBUM, null);
        if (json == null) {
            return null;
        }
        return JSONObject.parseObject(json, AudioPlayAlbum.class);
    }

    public void setAudioPlayAlbum(Context context,AudioPlayAlbum album) {
        SharedPreferences sp = context.getSharedPreferences(PREF_AUDIO_PLAY, Context.MODE_PRIVATE);
        // The album is serialized with fastjson and read back by getAudioPlayAlbum as an
        // AudioPlayAlbum.
        String json = JSON.toJSONString(album);
        sp.edit().putString(KEY_AUDIO_PLAY_ALBUM, json).commit();
    }


    public boolean isAcceptAgreementPrivacy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
         // Defaults to false, so the agreement and privacy terms count as not accepted until
         // setAcceptAgreementPrivacy(true) is committed.
         return   sp.getBoolean(KEY_ACCEPT_AGREEMENT_PRIVACY,false);
    }

    public boolean setAcceptAgreementPrivacy(Context context,boolean isAccept) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
         return  sp.edit().putBoolean(KEY_ACCEPT_AGREEMENT_PRIVACY,isAccept).commit();
    }


}
