/*
 * Draws a battery widget with percentage, temperature and a battery picture sized from the
 * widget's reported minimum dimensions, and opens MainActivity when tapped. Framework update and
 * resize callbacks, plus boot-completed and battery-changed broadcasts when received, lead to
 * updateWidget for each widget id. updateWidget reads the sticky battery intent, converts the
 * widget's minimum size from dp to pixels, and passes it to the size-aware updateBatteryBar, which
 * paints cap, body, fill and outlines into a bitmap of that size. A second updateBatteryBar
 * overload paints a fixed 56x136 picture and sets the percentage text itself. Nothing is cached
 * between updates.
 */
package com.tordaro.SmartFileManager.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

public class WidgetProviderBatteryBack20251003 extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // The two extra actions trigger a refresh of every instance of this provider, found
        // through a ComponentName built from this class.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context.getPackageName(), WidgetProviderBatteryBack20251003.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }


    private static final String LOG_TAG1 = "WidgetProviderBattery";
    private static final String LOG_TAG2 = "FM";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Bands are inclusive at the top, so 20 is red and 21 orange; the -1 unknown level also lands
     * in the red band.
     */
    private int getBatteryColor(int level) {
        if (level <= 20) return 0xFFE53935; // Red
        else if (level <= 40) return 0xFFFFA726; // Orange
        else if (level <= 60) return 0xFFFFEB3B; // Yellow
        else if (level <= 80) return 0xFF42A5F5; // Blue
        else return 0xFF43A047; // Green
    }

    private void updateBatteryBar(Context context, RemoteViews views, int level, int widgetWidthPx, int widgetHeightPx) {
        // With the 100x200 fallback size, margin is 6, the cap is 25x26 at x 37..62, y 3..29, and
        // the body spans x 6..94, y 35..194.
        int margin = (int) (Math.min(widgetWidthPx, widgetHeightPx) / 15f);

        int capWidth = (int) (widgetWidthPx * (1.0f / 4f));
        int capHeight = (int) ((widgetHeightPx - 2 * margin) * 0.14f);

        int capLeft = (widgetWidthPx - capWidth) / 2;
        int capTop = margin / 2;
        int capRight = capLeft + capWidth;
        int capBottom = capTop + capHeight;

        // A 6 px gap separates the cap from the body.
        int bodyTop = capBottom + 6;
        int bodyLeft = margin;
        int bodyBottom = widgetHeightPx - margin;
        int bodyRight = widgetWidthPx - margin;

        int color = getBatteryColor(level);

        // The bitmap matches the computed pixel size, so the picture scales with the widget.
        Bitmap requiredBitmap = Bitmap.createBitmap(widgetWidthPx, widgetHeightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(requiredBitmap);
        Paint requiredPaint = new Paint();
        requiredPaint.setAntiAlias(true);

        // White fills go first, then the level fill, then the outlines, so the outlines cover the
        // fill edges.
        requiredPaint.setColor(Color.WHITE);
        requiredPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(capLeft, capTop, capRight, capBottom, 8f, 8f, requiredPaint);

        requiredPaint.setColor(Color.WHITE);
        requiredPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bodyLeft, bodyTop, bodyRight, bodyBottom, 8f, 8f, requiredPaint);

        // The body is 159 px tall in the fallback case, so level 50 gives fillHeight 79 and
        // fillTop 115; the fill is inset by margin at the sides and bottom, spanning x 12..88, y
        // 115..188.
        int fillHeight = (int) ((bodyBottom - bodyTop) * (level / 100f));
        int fillTop = bodyBottom - fillHeight;
        requiredPaint.setColor(color);
        requiredPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bodyLeft + margin, fillTop, bodyRight - margin, bodyBottom - margin, 8f, 8f, requiredPaint);

        float outlineWidth = 4f;
        requiredPaint.setStyle(Paint.Style.STROKE);
        // The cap outline is 3 px wide and the body outline outlineWidth, 4 px.
        requiredPaint.setStrokeWidth(3f);
        requiredPaint.setColor(0xFF424242);
        canvas.drawRoundRect(capLeft, capTop, capRight, capBottom, 8f, 8f, requiredPaint);

        requiredPaint.setStrokeWidth(outlineWidth);
        canvas.drawRoundRect(bodyLeft, bodyTop, bodyRight, bodyBottom, 8f, 8f, requiredPaint);

        views.setImageViewBitmap(R.id.battery_bar, requiredBitmap);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = context.registerReceiver(null, filter);

        // -1 values and "n/a" stand for unknown when no battery intent is available.
        int level = -1;
        int scale = -1;
        int status = -1;
        String formatedTemperature = "n/a";

        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Raw temperature is in tenths of a degree and is rounded to whole Celsius; a missing
            // extra (-1) becomes -0.1 and shows "0°C".
            int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // 215 => raw store as celsius * 10
            double temperatureC = temperature / 10.0;
            long temperatureF = Math.round(temperatureC * 9 / 5 + 32);

            formatedTemperature = (int) Math.round(temperatureC)+ "°C";
        }

        int minHeightPx;
        int minWidthPx;

        Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        if (widgetOptions != null) {
            // Bundle.getInt returns 0 for a missing key, which the floors below then raise to
            // 40x80.
            int minWidthDp = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeightDp = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float density = context.getResources().getDisplayMetrics().density;
            // Dp times density, truncated: 50 dp at density 2.75 gives 137 px.
            minWidthPx = (int) (minWidthDp * density);
            minHeightPx = (int) (minHeightDp * density);

            // Минимальные размеры для расчётов, чтобы не было слишком мелко
            if (minWidthPx < 40) minWidthPx = 40;
            if (minHeightPx < 80) minHeightPx = 80;
        } else {
            // Without an options bundle, a fixed 100x200 px size is used.
            minWidthPx = 100;
            minHeightPx = 200;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_battery);
        views.setTextViewText(R.id.temp1, formatedTemperature);

        String levelText;
        if (level >= 0) {
            levelText = level + "%";
        } else {
            levelText = "n/a";
        }
        views.setTextViewText(R.id.percent, levelText);

        // The minimum reported size is used, so the bitmap fits the smallest size the widget may
        // be shown at.
        updateBatteryBar(context, views, level,  minWidthPx, minHeightPx);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from outside an activity; CLEAR_TOP
        // brings back an existing MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Android 12 and later require an explicit mutability flag; earlier versions use
        // FLAG_UPDATE_CURRENT so one shared PendingIntent keeps the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setOnClickPendingIntent(R.id.widget_layout_battery, pendingIntent);

        // Sends the rebuilt views, replacing whatever the widget showed before.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    // Батарея фиксированного размера 56x136 с колпачком сверху
    private void updateBatteryBar(Context context, RemoteViews views, int batteryLevel) {
        // Unlike the size-aware overload, this one also writes the percentage text.
        String levelText = batteryLevel >= 0 ? batteryLevel + "%" : "n/a";
        views.setTextViewText(R.id.percent, levelText);
        int color;

        // Same inclusive bands and colours as getBatteryColor.
        if (batteryLevel <= 20) {
            color = 0xFFE53935; // Red
        } else if (batteryLevel <= 40) {
            color = 0xFFFFA726; // Orange
        } else if (batteryLevel <= 60) {
            color = 0xFFFFEB3B; // Yellow
        } else if (batteryLevel <= 80) {
            color = 0xFF42A5F5; // Blue
        } else {
            color = 0xFF43A047; // Green
        }

        // Создаем bitmap для батареи
        int width = 56;
        int height = 136;
        // Fixed 56x136 px, independent of the widget's size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Корпус батареи
        float bodyLeft = 8;
        float bodyTop = 18;
        float bodyRight = 48;
        float bodyBottom = 128;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bodyLeft, bodyTop, bodyRight, bodyBottom, 4f, 4f, paint);

        // Рисуем заливку батареи по уровню заряда
        int fillHeight = (int) (102 * (batteryLevel / 100.0f));
        // The fill is 102 px at most, bottom-aligned at y 124 and 4 px inside the body's sides and
        // bottom; level 50 gives 51 px, spanning y 73..124, and a full battery reaches y 22, 4 px
        // under the body top.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(12, 124 - fillHeight, 44, 124, 4f, 4f, paint);

        // Рамка батареи
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        // The outline is drawn after the fill so it covers the fill's edges.
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(bodyLeft, bodyTop, bodyRight, bodyBottom, 4f, 4f, paint);

        // Рисуем "головку" батареи (маленький прямоугольник сверху)
        float capLeft = 21;
        float capTop = 2;
        float capRight = 35;
        float capBottom = 8;
        // The cap, x 21..35 centred on x 28, sits above the body with a 10 px gap and is filled
        // grey before its dark outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(capLeft, capTop, capRight, capBottom, 2f, 2f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(capLeft, capTop, capRight, capBottom, 2f, 2f, paint);

        // Устанавливаем bitmap в ImageView в RemoteViews
        views.setImageViewBitmap(R.id.battery_bar, bitmap);
    }
}
