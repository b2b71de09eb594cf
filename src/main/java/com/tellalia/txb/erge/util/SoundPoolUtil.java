/*
 * Plays short raw sound resources through one shared SoundPool. Each sound plays on a single call.
 * The first request for a resource loads it, and onLoadComplete plays it when loading ends. Later
 * requests replay it right away by the sound id taken from its position in soundList. A map turns
 * category labels into sounds that play after the common click. Unrelated helpers report or clear
 * cache folders and return a device id.
 */
package com.tellalia.txb.erge.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoundPoolUtil implements SoundPool.OnLoadCompleteListener {

    private SoundPool soundPool;
    /**
     * Raw ids are listed in load order. unloadSound leaves null gaps instead of removing entries,
     * so later positions keep matching their sound ids.
     */
    private List<Integer> soundList = new ArrayList<>();
    /**
     * Maps category labels to the raw sound played for them. Any other key plays only the click.
     */
    private Map<String, Integer> soundMap = new ConcurrentHashMap<>();

    private SoundPoolUtil() {
        // The field is always null at this point in construction, so this block always runs.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(6)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
            }
            soundPool.setOnLoadCompleteListener(this);
            soundMap.put("儿歌", R.raw.song);
            soundMap.put("故事", R.raw.story);
            soundMap.put("国学", R.raw.national_studies);
            soundMap.put("名人电台", R.raw.audio_fm);
            soundMap.put("启蒙", R.raw.enlightenment);
            soundMap.put("益智玩具", R.raw.puzzle_toy);
            soundMap.put("VIP", R.raw.vip);
        }
    }

    private static SoundPoolUtil instance;

    /**
     * Creates the instance lazily on first use and shares it afterwards.
     */
    public static SoundPoolUtil getInstance() {
        if (instance == null)
            instance = new SoundPoolUtil();
        return instance;
    }

    @Override
    public void onLoadComplete(final SoundPool soundPool, final int sampleId, int status) {
        if (soundPool != null) {
            // Plays at full volume on both channels, with priority 1, no loop and normal rate. The
            // load status is ignored, and play also calls this method directly for sounds that are
            // already loaded.
            soundPool.play(sampleId, 1, 1, 1, 0, 1);
        }
    }

    public void playSoundEffect(Context context) {
        play(context, R.raw.common_click);
    }


    public void playSoundEffect(Context context, int sound) {
        // Starts the click and then the given sound, so the two may overlap.
        play(context, R.raw.common_click);
        play(context, sound);
    }


    public void playSoundTip(Context context, int sound) {
        play(context, sound);
    }

    public void playSoundEffect(Context context, String key) {
        if (soundMap.containsKey(key)) {
            playSoundEffect(context, soundMap.get(key));
        } else {
            play(context, R.raw.common_click);
        }
    }


    // Sound ids are assigned by load order, so a raw id's list index + 1 is its sound id
    private void play(Context context, int soundRawId) {
        // For example, playing the click first gives [click] and sound id 1. Playing song next
        // gives [click, song] and sound id 2. Playing the click again finds index 0 and replays id
        // 1 directly.
        int soundId = soundList.indexOf(soundRawId) + 1;
        if (soundId <= 0) {
            soundList.add(soundRawId);
            // After release the pool is null, so the raw id is still listed but never loaded.
            // Later calls reach onLoadComplete, which then skips playback.
            if (soundPool != null) {
                soundPool.load(context, soundRawId, 1);
            }
        } else {
            onLoadComplete(soundPool, soundId, 0);
        }
    }


    public void unloadSound(int soundRawId) {
        int soundId = soundList.indexOf(soundRawId) + 1;
        if (soundId > 0 && soundPool != null) {
            soundPool.unload(soundId);
            // Keeps the later positions, so the next request loads the sound again.
            soundList.set(soundId - 1, null);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // The singleton is not rebuilt after this, so from now on every play call is silent.
            soundPool = null;
        }
    }

    public void rewardDiamond(Context context, boolean isSoundEffect) {
        // A true flag plays only the click. A false flag first pauses every active stream, then
        // plays the click followed by the diamond sound.
        if (isSoundEffect) {
            playSoundEffect(context);
        } else {
            if (soundPool != null) {
                soundPool.autoPause();
            }
            playSoundEffect(context, R.raw.diamond_reward);
        }
    }


    /**
     * With isClear set, this empties caches and returns "success", or "fail" on an exception.
     * Otherwise it returns the size text, or "" on an exception. A path containing "image" covers
     * the external cache, the crash directory and, when useGlide is set, Glide's photo cache. Any
     * other path covers the external files directory.
     */
    public String dispatchCache(Context context, boolean isClear, String path) {
        String curSize = "";
        try {
            File exceptionCacheDir = null;
            // With storage permission the fixed crash folder on external storage is used.
            // Otherwise the app-specific "crash" folder is used.
            if (DeviceUtils.hasStoragePermission(context)) {
                exceptionCacheDir = new File("/sdcard/txbleyuan/crash/");
            } else {
                exceptionCacheDir = context.getExternalFilesDir("crash");
            }
            File appCacheDir = null;
            // Glide's photo cache is included only when the application enables Glide.
            if (TxbappApplication.getInstance().useGlide) {
                appCacheDir = Glide.getPhotoCacheDir(context);
            }
            if (isClear) {
                if (path.contains("image")) {
                    CacheCleaner.clearFiles(context.getExternalCacheDir());
                    if (exceptionCacheDir.exists()) {
                        CacheCleaner.clearFiles(exceptionCacheDir);
                    }
                    if( (appCacheDir != null)  &&  appCacheDir.exists()){
                        CacheCleaner.clearFiles(appCacheDir);
                    }
                } else {
                    CacheCleaner.clearFiles(context.getExternalFilesDir(""));
                }
                curSize = "success";
            } else {
                long externalCacheSize = 0L;
                if (path.contains("image")) {
                    externalCacheSize = FileUtil.getFileSize(context.getExternalCacheDir());
                    if (exceptionCacheDir.exists()) {
                        externalCacheSize += FileUtil.getFileSize(exceptionCacheDir);
                    }
                    if( (appCacheDir != null)  &&  appCacheDir.exists()){
                        externalCacheSize += FileUtil.getFileSize( appCacheDir );
                    }
                } else {
                    externalCacheSize = FileUtil.getFileSize(context.getExternalFilesDir(""));
                }
                // A size of zero shows as "0M". Any other size is formatted by
                // CacheCleaner.formatSize.
                curSize = externalCacheSize == 0 ? externalCacheSize + "M" : CacheCleaner.formatSize(externalCacheSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isClear) {
                curSize = "fail";
            }
        }
        return curSize;
    }

    public static String getDeviceId(Context context) {
        // Returns the device id computed by the Umeng common SDK's DeviceConfig.
        String deviceId = DeviceConfig.getDeviceIdUmengMD5(context);
        return deviceId;

    }

}
