package com.zendevio.erge;

/** The build's channel and switches; CHANNEL_ID is rewritten from the manifest at start. */
public class AppConstants {
    /** The numeric channel id; 13, 15 and 16 are the pad and robot channels. */
    public static String CHANNEL_ID = "1";
    /** Sends store links to the Samsung store instead of the market. */
    public static final boolean USE_SAMSUNG_STORE = false;
    public static final boolean IS_ROBOT_CHANNEL = false;
    /** The folder, under the external cache, that downloaded updates go to. */
    public static final String APK_DIR_PATH = "apk";
}
