package com.tellalia.txb.erge.util;

import android.os.StatFs;

import java.io.File;
import java.util.Locale;

public class CacheCleaner {

    private static final String[] UNITS = {"B", "K", "M", "G"};

    /**
     * A byte count with one decimal in the largest unit that keeps it at 1 or more, e.g. 1536
     * gives "1.5K" and 0 gives "0B".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }

    public static String formatSpeed(long bytes) {
        return formatSize(bytes) + "/s";
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void clearFiles(File dir) {
        FileUtil.deleteFilesInDir(dir.getPath());
    }

    public static void deleteDirectory(String path) {
        FileUtil.deleteFile(path);
    }

    /**
     * The free and the total bytes, in that order, of the storage that downloads go to.
     */
    public static long[] getStorageSizes() {
        StatFs stat = new StatFs(FileUtil.getPreferredStorageRoot().getPath());
        return new long[]{stat.getAvailableBytes(), stat.getTotalBytes()};
    }
}
