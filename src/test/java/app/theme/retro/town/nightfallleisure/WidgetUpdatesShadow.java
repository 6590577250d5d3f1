package app.theme.retro.town.nightfallleisure;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the device's part for updates sent to a provider: Robolectric does not shadow
 * updateAppWidget(ComponentName, RemoteViews), so the views go to each of the provider's widgets
 * here.
 */
@Implements(AppWidgetManager.class)
public class WidgetUpdatesShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
