// Stand-in for the KSY media player (a native player, not rebuilt): only the decode modes the app names.
package com.ksyun.media.player;

public class KSYMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_HARDWARE
    }
}
