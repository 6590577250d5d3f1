package util;

import android.content.Context;
import android.content.Intent;

import app.theme.retro.town.nightfallleisure.BatteryClockService;

/**
 * Starts the service that redraws the widget while one is on the home screen, and stops it.
 */
public class WidgetServiceHelper {

    public static void start(Context context) {
        context.startService(new Intent(context, BatteryClockService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, BatteryClockService.class));
    }
}
