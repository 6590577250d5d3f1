/*
 * Drives BatteryClockWidgetProvider and BatteryClockService together on Robolectric. Each test
 * creates widgets through the shadow AppWidgetManager and runs the service the provider started.
 * It then sends battery or minute-tick broadcasts, idles the main looper, and inspects ClockData
 * and the widget's bitmap by counting pixels of known colours. WidgetUpdatesShadow routes
 * provider-wide updates to each widget, and native graphics mode gives the bitmaps real pixels.
 * The default time zone is set before each test so local time reads 15:30, and restored
 * afterwards.
 */
package app.theme.retro.town.nightfallleisure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import util.ClockData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetUpdatesShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryClockWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Saved because the default zone is process-wide, so restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startAtHalfPastThree() {
        long now = System.currentTimeMillis();
        // The offset is 15:30 in ms minus the time elapsed since UTC midnight, so local time is
        // exactly 15:30 at this instant. At 10:00 UTC it is 55,800,000 - 36,000,000 = 19,800,000
        // ms, which is +5:30.
        TimeZone.setDefault(new SimpleTimeZone((int) ((15 * 60 + 30) * 60_000L - now % 86_400_000L), "test"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Runs the service as Android would, from the start that the provider asked for. */
    @SuppressWarnings("unchecked")
    private ServiceController<?> runStartedService() throws Exception {
        // Takes the start request the provider queued when a widget was added. With none queued,
        // start is null and the next line throws.
        Intent start = shadowOf(app).getNextStartedService();
        // Resolves the class from the intent's component, so the test runs whichever service the
        // provider actually targets.
        Class<BatteryClockService> service = (Class<BatteryClockService>) Class.forName(start.getComponent().getClassName());
        // create runs onCreate, which registers the receiver. startCommand passes flags 0 and
        // start id 1.
        return Robolectric.buildService(service, start).create().startCommand(0, 1);
    }

    private void battery(int level, int scale) {
        // Sticky, so the latest level is also replayed to any receiver registered later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver and the
        // redraw before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown(int widgetId) {
        // The cast fails if the provider set something other than a BitmapDrawable on widget_3.
        ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.widget_3);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** How many pixels of the bitmap have exactly the given colour. */
    private int pixelsOf(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    private int drawableColor(int id) {
        // Takes the drawable's top-left pixel as the colour to count for it.
        return BitmapFactory.decodeResource(app.getResources(), id).getPixel(0, 0);
    }

    private void assertShows(Bitmap bitmap, int icon) {
        // The thresholds are loose counts: over 10,000 background, 500 icon, 50 time and 20
        // percent pixels. They prove each part was drawn without fixing its size or position.
        assertTrue("background", pixelsOf(bitmap, drawableColor(R.drawable.widget_bg_3)) > 10_000);
        assertTrue("battery icon", pixelsOf(bitmap, drawableColor(icon)) > 500);
        assertTrue("time", pixelsOf(bitmap, app.getColor(R.color.time_font_color)) > 50);
        assertTrue("percent", pixelsOf(bitmap, app.getColor(R.color.battery_color_3)) > 20);
    }

    private String time() {
        // Joined with a colon so it compares directly with an hh:mm format of the current time.
        return ClockData.getInstance().getHour() + ":" + ClockData.getInstance().getMinute();
    }

    @Test
    public void addedWidgetsShowTheBatteryLevelAndTime() throws Exception {
        // Two widgets check that one update reaches each of them.
        int[] ids = widgets.createWidgets(BatteryClockWidgetProvider.class, R.layout.widget_main_3, 2);
        runStartedService();
        // 21 of 50 is 21*100/50 = 42 percent, which is expected to show as baterry_45.
        battery(21, 50);

        assertEquals(42, BatteryClockWidgetProvider.batteryLevel);
        // hh is the 12-hour hour, so at the 15:30 set before the test this reads 03:30.
        assertEquals(new SimpleDateFormat("hh:mm").format(new Date()), time());
        for (int id : ids) {
            assertShows(shown(id), R.drawable.baterry_45);
        }
    }

    @Test
    public void minuteTickRedrawsWithTheCurrentTimeAndLastLevel() throws Exception {
        int id = widgets.createWidget(BatteryClockWidgetProvider.class, R.layout.widget_main_3);
        runStartedService();
        battery(42, 100);
        // Blanks the drawn bitmap, so the later pixel counts pass only if the tick redraws it.
        shown(id).eraseColor(0);
        // Moves local time an hour ahead, so a redraw that kept the old time fails the time
        // assertion.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 3_600_000, "later"));

        // A tick carries no battery extras, so the baterry_45 icon afterwards must come from the
        // level kept since the battery broadcast.
        tick();

        assertEquals(new SimpleDateFormat("hh:mm").format(new Date()), time());
        assertShows(shown(id), R.drawable.baterry_45);
    }

    @Test
    public void tapOpensTheClockApp() throws Exception {
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        // Registers an activity answering ACTION_SHOW_ALARMS in the default category, which
        // implicit activity starts require.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter alarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        alarms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, alarms);
        // With checking on, starting an activity no package handles throws, so the click fails
        // unless the intent resolves.
        shadowOf(app).checkActivities(true);
        int id = widgets.createWidget(BatteryClockWidgetProvider.class, R.layout.widget_main_3);
        runStartedService();
        battery(42, 100);

        // Fires the PendingIntent that the provider set on widget_clock_3.
        widgets.getViewFor(id).findViewById(R.id.widget_clock_3).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, opened.getAction());
        assertEquals(clock, opened.resolveActivity(app.getPackageManager()));
    }

    @Test
    public void lastWidgetRemovedReleasesTheBitmapAndStopsTheService() throws Exception {
        ComponentName provider = new ComponentName(app, BatteryClockWidgetProvider.class);
        int id = widgets.createWidget(BatteryClockWidgetProvider.class, R.layout.widget_main_3);
        ServiceController<?> service = runStartedService();
        battery(42, 100);
        Bitmap before = shown(id);

        // Sent with the provider's component, as the system does when a provider's last widget is
        // removed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(before.isRecycled());
        assertEquals(service.get().getClass().getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopService was only recorded, so destroying through the controller runs onDestroy and
        // unregisters the receiver before a new service registers its own.
        service.destroy();

        // Enabling again must queue a fresh start, which runStartedService then takes.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();

        // A new bitmap object shows the provider drew afresh instead of reusing the recycled one.
        assertNotSame(before, shown(id));
        assertShows(shown(id), R.drawable.baterry_45);
    }

    @Test
    public void hourFollowsTheSystem12Or24HourSetting() throws Exception {
        widgets.createWidget(BatteryClockWidgetProvider.class, R.layout.widget_main_3);
        runStartedService();

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        tick();
        // At 15:30 the 24-hour setting gives 15, and the 12-hour setting below gives 03.
        assertEquals("15", ClockData.getInstance().getHour());

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        tick();
        assertEquals("03", ClockData.getInstance().getHour());
    }

    @Test
    public void eachLevelShowsTheIconOfItsBucket() throws Exception {
        int id = widgets.createWidget(BatteryClockWidgetProvider.class, R.layout.widget_main_3);
        runStartedService();
        // Levels sit at each bucket edge: 5 and below show baterry_5, 6 starts baterry_10, 95 ends
        // baterry_95 and 96 starts baterry_100.
        int[][] levelAndIcon = {
                {0, R.drawable.baterry_5}, {5, R.drawable.baterry_5}, {6, R.drawable.baterry_10},
                {95, R.drawable.baterry_95}, {96, R.drawable.baterry_100}, {100, R.drawable.baterry_100}};
        for (int[] row : levelAndIcon) {
            // Scale 100 makes the percent equal to the raw level.
            battery(row[0], 100);
            assertTrue("level " + row[0], pixelsOf(shown(id), drawableColor(row[1])) > 500);
        }
    }
}
