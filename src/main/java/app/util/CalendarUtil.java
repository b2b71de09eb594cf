package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server sends them: epoch seconds.
 */
public class CalendarUtil {

    /** A time in epoch seconds, given as text such as a ts header. */
    public static long parseTime(String seconds) {
        return Long.parseLong(seconds);
    }

    /** A time in epoch seconds in the given SimpleDateFormat pattern and the local time zone. */
    public static String formatTime(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }
}
