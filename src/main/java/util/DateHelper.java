package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    /**
     * Whole days from date, read with pattern, to now: 0 on the date itself, positive once it has
     * passed; 0 for a date that cannot be read.
     */
    public static long diffFromNow(String date, String pattern) {
        try {
            long then = new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then);
        } catch (ParseException e) {
            return 0;
        }
    }
}
