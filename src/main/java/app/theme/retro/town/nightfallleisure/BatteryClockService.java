/*
 * Keeps the home-screen widget current. A receiver, registered in onCreate and unregistered in
 * onDestroy, hears battery changes and minute ticks and hands a percent level to
 * BatteryClockWidgetProvider.updateBatteryLevel. On a tick, that level is the one the provider
 * already holds. The receiver lives exactly as long as the service instance.
 */
package app.theme.retro.town.nightfallleisure;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Runs while a widget is on the home screen: draws it on each battery change with the level in
 * percent, and on each minute tick with the last level.
 */
public class BatteryClockService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts from the provider's stored level, so a minute tick, which carries no battery
            // extras, redraws with the last known percent.
            int level = BatteryClockWidgetProvider.batteryLevel;
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Scale defaults to 100 when absent. For example, level 21 of scale 50 gives
                // 21*100/50 = 42, and integer division truncates, so 199 of 200 gives 99.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
            }
            BatteryClockWidgetProvider.updateBatteryLevel(context, level);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registering and draws at once.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed, which registers the receiver
        // again through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
