package app.util;

import com.tellalia.txb.erge.util.HashUtils;

public class Md5Utils {

    /** The MD5 of the text as 32 upper-case hex digits. */
    public static String md5Upper(String text) {
        return HashUtils.hash(text).toUpperCase();
    }
}
