package com.tellalia.txb.erge.util;

import java.util.Locale;

public class TextFormatter {

    /**
     * A play time in milliseconds as minutes and seconds, e.g. 65000 gives "01:05".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
