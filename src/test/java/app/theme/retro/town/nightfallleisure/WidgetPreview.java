/*
 * Renders the widget once for a visual check. It adds a widget through the shadow
 * AppWidgetManager, runs the service the provider asked to start, and sends a sticky battery
 * broadcast. The main looper is then idled so the receiver redraws the widget. Finally it saves
 * the ImageView's bitmap as a PNG and prints the stored level and the image size.
 */
package app.theme.retro.town.nightfallleisure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the widget on Robolectric as a phone would and writes what it shows to target/widget.png:
 * mvn test -Dtest=WidgetPreview -Dlevel=42
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetUpdatesShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPreview {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        int id = launcher.createWidget(BatteryClockWidgetProvider.class, R.layout.widget_main_3);

        Intent start = shadowOf(app).getNextStartedService();
        // Builds the service from the queued start intent. create registers its receiver before
        // the battery broadcast goes out.
        Robolectric.buildService(BatteryClockService.class, start).create().startCommand(0, 1);
        // Integer.getInteger reads the system property "level" and falls back to 42 when it is
        // absent or not a number.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 42))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = launcher.getViewFor(id).findViewById(R.id.widget_3);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        try (OutputStream out = new FileOutputStream("target/widget.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the level the provider stored, confirming the broadcast reached it.
        System.out.println("level " + BatteryClockWidgetProvider.batteryLevel + ": target/widget.png, "
                + shown.getWidth() + "x" + shown.getHeight());
    }
}
