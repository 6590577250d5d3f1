/*
 * Renders a home screen widget as one bitmap holding a scaled background, the current hour and
 * minute, the battery percentage and a battery icon picked in five-point steps. updateBatteryLevel
 * stores the level, builds RemoteViews and pushes them to the widget. Building the views runs
 * refreshTextData, then renderWidgetBitmap, which clears the shared bitmap and calls
 * drawWidgetFace and then drawBattery. onUpdate is empty, so the widget changes only when
 * updateBatteryLevel is called. onEnabled and onDisabled call WidgetServiceHelper start and stop,
 * and onDisabled also drops the cached bitmap. The bitmap, canvas, battery level and click intent
 * are static state shared by all calls.
 */
package app.theme.retro.town.nightfallleisure;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import util.ClockData;
import util.FontCache;
import util.LaunchIntents;
import util.ScreenUtil;
import util.WidgetServiceHelper;

/**
 * Home screen widget showing the time and the battery level.
 */

public class BatteryClockWidgetProvider extends AppWidgetProvider {

    /**
     * Screens wider than 1000 px use a 1080 by 720 base and others use 900 by 600, so heightRatio
     * is 2/3 in both cases and scale is 1 or about 0.833.
     */
    private static final float baseWidth = ((ScreenUtil.getScreenWidth() > 1000) ? 1080 : 900);
    private static final float baseHeight = ((ScreenUtil.getScreenWidth() > 1000) ? 720 : 600);
    private static final float heightRatio = baseHeight / baseWidth;
    private static final float scale = baseWidth  / 1080 ;

    /**
     * Capped at baseWidth so wide screens never exceed 1080 or 900 pixels.
     */
    private static final int widgetWidth = Math.min((int)(ScreenUtil.getScreenWidth() * scale), (int)baseWidth) ;
    /**
     * From the examples above, the heights are 720 and 400.
     */
    private static final int widgetHeight = (int)(widgetWidth * heightRatio);

    /**
     * Added on every side of the bitmap, so its size is widgetWidth + 2 * padding by widgetHeight
     * + 2 * padding.
     */
    private static final int padding = ScreenUtil.dpToPx(8.0F);

    /**
     * Both are created lazily and reused on every redraw. recycleBitmaps sets both to null so the
     * next render allocates them again.
     */
    private static Bitmap clockBitmap;
    private static Canvas canvas;
    /**
     * Read by drawBattery. It stays 100 until updateBatteryLevel is called.
     */
    public static int batteryLevel = 100;
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Built once per process. If the helper returns null, clickIntentReady still becomes true, so
     * no click handler is attached afterwards.
     */
    private static PendingIntent clickIntent ;
    private static boolean clickIntentReady = false;

    /**
     * Does nothing, so a framework update broadcast does not redraw anything.
     */
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

    }

    @Override
    public void onEnabled(Context ctx) {
        // Runs when the first instance of this widget is added.
        WidgetServiceHelper.start(ctx);
    }

    /**
     * Runs when the last instance is removed. The bitmap is released before the helper is stopped.
     */
    @Override
    public void onDisabled(Context ctx) {
        recycleBitmaps();
        WidgetServiceHelper.stop(ctx);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * The level must be stored before the views are built, because drawBattery reads the static
     * field and not a parameter.
     */
    public static void updateBatteryLevel(Context ctx, int level) {
        batteryLevel = level;
        RemoteViews views = createViews(ctx);
        pushWidgetUpdate(ctx, views);
    }

    private static void recycleBitmaps() {
        // The isRecycled check prevents a second recycle call. The canvas is cleared because it
        // wraps the bitmap that was just recycled.
        if (clockBitmap != null && !clockBitmap.isRecycled()) {
            clockBitmap.recycle();
            clockBitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * refreshTextData must run before rendering so ClockData holds the current hour and minute
     * when drawWidgetFace reads them.
     */
    private static RemoteViews buildViews(Context ctx, boolean skipTextData) {
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_main_3);
        refreshTextData(ctx, skipTextData);
        // The same static Bitmap object is passed on every call, after it has been redrawn.
        views.setImageViewBitmap(R.id.widget_3, renderWidgetBitmap(ctx));

        // the click intent is created only once
        if(clickIntentReady == false){
            clickIntent = LaunchIntents.createPendingIntent(ctx);
            clickIntentReady = true;
        }
        if(clickIntent != null){
            views.setOnClickPendingIntent(R.id.widget_clock_3, clickIntent);
        }
        return views;
    }


    private static RemoteViews createViews(Context ctx) {
        return buildViews(ctx, false);
    }


    private static void refreshTextData(Context ctx, Boolean skipDate) {
        // Follows the device 24-hour setting: "HH" gives 00–23 and "hh" gives 01–12.
        if (DateFormat.is24HourFormat(ctx)) {
            ClockData.getInstance().setTimeFormat("HH", "mm");
        } else {
            ClockData.getInstance().setTimeFormat("hh", "mm");
        }

        ClockData.getInstance().setDateFormat("MMMM", "d", "yyyy");

        // The time and date formats are set before update, so the values it produces use them.
        ClockData.getInstance().update(ctx);

        ClockData.getInstance().setWeekdayFormat("EEEE");
    }

    private static Bitmap renderWidgetBitmap(Context ctx) {
        if (clockBitmap == null) {
            // Only allocated when missing. For the 1080 px case it is 1080 + 2 * padding wide and
            // 720 + 2 * padding high.
            clockBitmap = Bitmap.createBitmap(widgetWidth + padding*2, widgetHeight + padding*2, Bitmap.Config.ARGB_8888);
        }

        if (canvas == null) {
            canvas = new Canvas(clockBitmap);
        }
        // The bitmap is reused, so the previous frame has to be cleared before drawing over it.
        clockBitmap.eraseColor(Color.TRANSPARENT);
        drawWidgetFace(ctx);
        return clockBitmap;
    }

    private static void drawWidgetFace(Context context) {
        //paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //bg
        Bitmap bg3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);

        Matrix matrix = new Matrix();
        // Scales the background by 1.7 in both directions. For example, a 400 by 300 resource
        // becomes 680 by 510.
        matrix.postScale(1.7f, 1.7f);

        Bitmap newbg3 = Bitmap.createBitmap(bg3, 0, 0, bg3.getWidth(), bg3.getHeight(), matrix, true);


        // Canvas drawing current layout
        int newbg3Width = newbg3.getWidth();
        int newbg3Height = newbg3.getHeight();

        // padding
        int paddedLeft = padding + (widgetWidth - newbg3Width)/2;
        int paddedTop = padding + (widgetHeight - newbg3Height)/2;

        // Draw components
        canvas.drawBitmap(newbg3, paddedLeft, paddedTop, paint);
        // time
        String hour = ClockData.getInstance().getHour();
        String minute = ClockData.getInstance().getMinute();
        Rect bounds = new Rect();
        paint.setTypeface(FontCache.getTypeface(context, context.getResources().getString(R.string.time_font_type)));
        // The time is drawn only when both the hour and the minute are non-empty. The battery is
        // drawn either way.
        if(!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)){
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.time_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));
            String currentTimeText = hour + ":" + minute;
            paint.getTextBounds(currentTimeText, 0, currentTimeText.length(), bounds);
            // The text is centered at 75% of the background width. Its baseline is at 50% of the
            // height plus the text height, so the glyph top sits near the middle. With a 510 px
            // background this is 255 + paddedTop + bounds.height().
            int topy = (int) (50*newbg3Height/100.0f) + paddedTop;
            topy = topy + bounds.height();

            int topx = (int) (75*newbg3Width/100.0f) + paddedLeft;
            canvas.drawText(currentTimeText, topx, topy, paint);
        }

        // Draws onto the same canvas after the time, so battery graphics sit on top of it.
        drawBattery(context);

    }

    /**
     * Uses the static canvas, so it needs renderWidgetBitmap to have created it first. It decodes
     * the background again only to get the same size and offsets as drawWidgetFace.
     */
    public static void drawBattery(Context context) {
        // bg
        Bitmap bg3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        matrix.postScale(1.7f, 1.7f);
        Bitmap newbg3 = Bitmap.createBitmap(bg3, 0, 0, bg3.getWidth(), bg3.getHeight(), matrix, true);

        // battery icon
        Bitmap bat5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_5);
        Bitmap bat10 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_10);
        Bitmap bat15 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_15);
        Bitmap bat20 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_20);
        Bitmap bat25 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_25);
        Bitmap bat30 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_30);
        Bitmap bat35 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_35);
        Bitmap bat40 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_40);
        Bitmap bat45 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_45);
        Bitmap bat50 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_50);
        Bitmap bat55 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_55);
        Bitmap bat60 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_60);
        Bitmap bat65 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_65);
        Bitmap bat70 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_70);
        Bitmap bat75 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_75);
        Bitmap bat80 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_80);
        Bitmap bat85 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_85);
        Bitmap bat90 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_90);
        Bitmap bat95 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_95);
        Bitmap bat100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_100);

        Bitmap newbat5 = Bitmap.createBitmap(bat5, 0, 0, bat5.getWidth(), bat5.getHeight(), matrix, true);
        Bitmap newbat10 = Bitmap.createBitmap(bat10, 0, 0, bat10.getWidth(), bat10.getHeight(), matrix, true);
        Bitmap newbat15 = Bitmap.createBitmap(bat15, 0, 0, bat15.getWidth(), bat15.getHeight(), matrix, true);
        Bitmap newbat20 = Bitmap.createBitmap(bat20, 0, 0, bat20.getWidth(), bat20.getHeight(), matrix, true);
        Bitmap newbat25 = Bitmap.createBitmap(bat25, 0, 0, bat25.getWidth(), bat25.getHeight(), matrix, true);
        Bitmap newbat30 = Bitmap.createBitmap(bat30, 0, 0, bat30.getWidth(), bat30.getHeight(), matrix, true);
        Bitmap newbat35 = Bitmap.createBitmap(bat35, 0, 0, bat35.getWidth(), bat35.getHeight(), matrix, true);
        Bitmap newbat40 = Bitmap.createBitmap(bat40, 0, 0, bat40.getWidth(), bat40.getHeight(), matrix, true);
        Bitmap newbat45 = Bitmap.createBitmap(bat45, 0, 0, bat45.getWidth(), bat45.getHeight(), matrix, true);
        Bitmap newbat50 = Bitmap.createBitmap(bat50, 0, 0, bat50.getWidth(), bat50.getHeight(), matrix, true);
        Bitmap newbat55 = Bitmap.createBitmap(bat55, 0, 0, bat55.getWidth(), bat55.getHeight(), matrix, true);
        Bitmap newbat60 = Bitmap.createBitmap(bat60, 0, 0, bat60.getWidth(), bat60.getHeight(), matrix, true);
        Bitmap newbat65 = Bitmap.createBitmap(bat65, 0, 0, bat65.getWidth(), bat65.getHeight(), matrix, true);
        Bitmap newbat70 = Bitmap.createBitmap(bat70, 0, 0, bat70.getWidth(), bat70.getHeight(), matrix, true);
        Bitmap newbat75 = Bitmap.createBitmap(bat75, 0, 0, bat75.getWidth(), bat75.getHeight(), matrix, true);
        Bitmap newbat80 = Bitmap.createBitmap(bat80, 0, 0, bat80.getWidth(), bat80.getHeight(), matrix, true);
        Bitmap newbat85 = Bitmap.createBitmap(bat85, 0, 0, bat85.getWidth(), bat85.getHeight(), matrix, true);
        Bitmap newbat90 = Bitmap.createBitmap(bat90, 0, 0, bat90.getWidth(), bat90.getHeight(), matrix, true);
        Bitmap newbat95 = Bitmap.createBitmap(bat95, 0, 0, bat95.getWidth(), bat95.getHeight(), matrix, true);
        Bitmap newbat100 = Bitmap.createBitmap(bat100, 0, 0, bat100.getWidth(), bat100.getHeight(), matrix, true);


        // Canvas drawing current layout
        int newbg3Width = newbg3.getWidth();
        int newbg3Height = newbg3.getHeight();

        // padding
        int paddedLeft = padding + (widgetWidth - newbg3Width)/2;
        int paddedTop = padding + (widgetHeight - newbg3Height)/2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();

        // Draw components
        // battery percent
        paint.setTypeface(FontCache.getTypeface(context, context.getResources().getString(R.string.weather_font_type_2)));
        paint.setColor(context.getResources().getColor(R.color.battery_color_3));
        paint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_3));
        paint.setTextAlign(Paint.Align.LEFT);

        // Shown as the stored integer followed by a percent sign, for example "42%".
        String batText = batteryLevel+"%";
        paint.getTextBounds(batText, 0, batText.length(), bounds);

        // Left-aligned text starting at 15% of the background width, with its baseline at 60% of
        // the height.
        int topy = (int) (60*newbg3Height/100.0f) + paddedTop;
        int topx = (int) (15*newbg3Width/100.0f) + paddedLeft;
        canvas.drawText(batText, topx, topy, paint);

        // battery icons
        if (batteryLevel<=5){
            canvas.drawBitmap(newbat5, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>5 && batteryLevel<=10){
            canvas.drawBitmap(newbat10, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>10 && batteryLevel<=15){
            canvas.drawBitmap(newbat15, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>15 && batteryLevel<=20){
            canvas.drawBitmap(newbat20, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>20 && batteryLevel<=25){
            canvas.drawBitmap(newbat25, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>25 && batteryLevel<=30){
            canvas.drawBitmap(newbat30, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>30 && batteryLevel<=35){
            canvas.drawBitmap(newbat35, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>35 && batteryLevel<=40){
            canvas.drawBitmap(newbat40, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>40 && batteryLevel<=45){
            canvas.drawBitmap(newbat45, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>45 && batteryLevel<=50){
            canvas.drawBitmap(newbat50, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>50 && batteryLevel<=55){
            canvas.drawBitmap(newbat55, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>55 && batteryLevel<=60){
            canvas.drawBitmap(newbat60, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>60 && batteryLevel<=65){
            canvas.drawBitmap(newbat65, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>65 && batteryLevel<=70){
            canvas.drawBitmap(newbat70, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>70 && batteryLevel<=75){
            canvas.drawBitmap(newbat75, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>75 && batteryLevel<=80){
            canvas.drawBitmap(newbat80, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>80 && batteryLevel<=85){
            canvas.drawBitmap(newbat85, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>85 && batteryLevel<=90){
            canvas.drawBitmap(newbat90, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>90 && batteryLevel<=95){
            canvas.drawBitmap(newbat95, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
        if (batteryLevel>95 && batteryLevel<=100){
            canvas.drawBitmap(newbat100, 11*newbg3Width/100.0f + paddedLeft, (int) (77*newbg3Height/100.0f) + paddedTop, paint);
        }
    }


    private static void pushWidgetUpdate(Context ctx, RemoteViews views) {
        // Updating by ComponentName applies the same views to every placed instance of this
        // provider.
        ComponentName myWidget = new ComponentName(ctx, BatteryClockWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        manager.updateAppWidget(myWidget, views);
    }

}
