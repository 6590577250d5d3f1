/*
 * Holds one shared clock state. Callers set SimpleDateFormat patterns, then update(context)
 * formats the current moment into hour and minute strings. getHour and getMinute return those
 * strings until the next update.
 */
package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The widget's clock text: the patterns set on it, and the current time formatted with them by
 * update.
 */
public class ClockData {

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static ClockData instance;

    private String hourPattern, minutePattern;
    private String monthPattern, dayPattern, yearPattern, weekdayPattern;
    private String hour, minute;

    public static ClockData getInstance() {
        if (instance == null) {
            instance = new ClockData();
        }
        return instance;
    }

    public void setTimeFormat(String hourPattern, String minutePattern) {
        this.hourPattern = hourPattern;
        this.minutePattern = minutePattern;
    }

    public void setDateFormat(String monthPattern, String dayPattern, String yearPattern) {
        this.monthPattern = monthPattern;
        this.dayPattern = dayPattern;
        this.yearPattern = yearPattern;
    }

    public void setWeekdayFormat(String weekdayPattern) {
        this.weekdayPattern = weekdayPattern;
    }

    /**
     * setTimeFormat must come first, since a null pattern makes the SimpleDateFormat constructor
     * throw.
     */
    public void update(Context context) {
        // Uses the first locale in the configuration's list, so any localized text in the patterns
        // follows the device language.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // One Date serves both fields, so hour and minute come from the same instant and cannot
        // straddle a minute change.
        Date now = new Date();
        // Formats in the default time zone at call time. At 15:30, "hh" gives "03" and "HH" gives
        // "15".
        hour = new SimpleDateFormat(hourPattern, locale).format(now);
        minute = new SimpleDateFormat(minutePattern, locale).format(now);
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }
}
