package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats server timestamps (Unix seconds) and today's date. */
public class DateUtils {
    /** The timestamp in the given format; the input unchanged when it is not a number. */
    public static String TimeStamp2Date(String timestamp, String format) {
        try {
            long seconds = Long.parseLong(timestamp.trim());
            return new SimpleDateFormat(format, Locale.CHINA).format(new Date(seconds * 1000L));
        } catch (RuntimeException e) {
            return timestamp;
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String StringData() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
