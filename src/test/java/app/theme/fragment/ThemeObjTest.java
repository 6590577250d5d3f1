/*
 * Checks ThemeObj.ThemeData's new mark and its toString. getNewFlag gives 1 while the date in t is
 * today, in the future or unreadable. It turns to 2 once the date has passed and keeps 2 after
 * that, and cancelFlag forces 2.
 */
package app.theme.fragment;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ThemeObjTest {

    private static String daysFromToday(int days) {
        // Shifts now by whole days of 86,400,000 ms and formats the result as yyyy-MM-dd. The L
        // suffix makes the product long, so 3 days is 259,200,000 ms.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    @Test
    public void newMarkHoldsUntilTheDateHasPassed() {
        ThemeObj.ThemeData theme = new ThemeObj.ThemeData();
        theme.t = daysFromToday(0);
        assertEquals(1, theme.getNewFlag());
        theme.t = daysFromToday(3);
        assertEquals(1, theme.getNewFlag());
        theme.t = "";
        assertEquals("unreadable date", 1, theme.getNewFlag());

        // Yesterday is the first date treated as passed, so this call moves the mark from 1 to 2.
        theme.t = daysFromToday(-1);
        assertEquals("a 1 is worked out again", 2, theme.getNewFlag());
        // A future date set after the mark became 2 shows the mark no longer follows t.
        theme.t = daysFromToday(3);
        assertEquals("a 2 stays", 2, theme.getNewFlag());
    }

    @Test
    public void cancelledMarkStaysCancelled() {
        ThemeObj.ThemeData theme = new ThemeObj.ThemeData();
        theme.t = daysFromToday(0);
        theme.cancelFlag();
        assertEquals(2, theme.getNewFlag());
    }

    @Test
    public void toStringListsTheFields() {
        ThemeObj.ThemeData theme = new ThemeObj.ThemeData();
        theme.n = "Night";
        theme.d = "dark";
        theme.k = "retro";
        theme.t = "2026-01-02";
        theme.cin = "7";
        assertEquals("n:Night d:dark k:retro t:2026-01-02 cin:7", theme.toString());
    }
}
