/*
 * Draws a home-screen widget that shows battery charge as a percentage, the battery temperature, a
 * charging marker and a battery-shaped picture, and opens MainActivity when tapped. The
 * framework's update and resize callbacks, plus power-connected and power-disconnected broadcasts,
 * all lead to updateWidget for each affected widget id. updateWidget reads the sticky
 * ACTION_BATTERY_CHANGED intent, fills the text views, then asks updateBatteryBar to paint a fixed
 * 60x120 bitmap whose fill height and colour follow the level and charging state. No state is kept
 * between calls, so every update rebuilds the RemoteViews from scratch.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

public class WidgetProviderBattery extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns standard widget broadcasts into onUpdate and
        // onAppWidgetOptionsChanged, so it must run before the extra actions are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Plug and unplug are not widget actions, so the ids of every instance of this provider
        // are looked up and each one is redrawn to show the new charging state.
        if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context.getPackageName(), WidgetProviderBattery.class.getName());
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
        // Each id gets its own full update with freshly read battery data.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The bitmap size does not depend on the new options, so this mainly refreshes the text
        // and picture with current battery data after a resize.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Multiplies each RGB channel by factor and truncates, keeping alpha, e.g. 0xFF42A5F5 at 0.75
     * gives 66→49, 165→123, 245→183, i.e. 0xFF317BB7. Factor must stay within 0..1, or a channel
     * above 255 spills into its neighbour's bits.
     */
    private int darkenColor(int color, float factor) {
        // Shifting a negative int right sign-extends, so the 0xff mask is what recovers the plain
        // 8-bit alpha.
        int a = (color >> 24) & 0xff;
        int r = (int) (((color >> 16) & 0xff) * factor);
        int g = (int) (((color >> 8) & 0xff) * factor);
        int b = (int) ((color & 0xff) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Bands are inclusive at the top, so 20 is the lowest band and 21 the next; level 45 falls in
     * the ≤60 band. Charging picks the lighter palette of the same five bands.
     */
    private int getBatteryColor(int level, boolean isCharging) {
        if (isCharging) {
            if (level <= 20) return 0xFFFF7043; // Светло-красный
            else if (level <= 40) return 0xFFFFB74D; // Светло-оранжевый
            else if (level <= 60) return 0xFFFFD54F; // Светло-жёлтый
            else if (level <= 80) return 0xFF42A5F5; // Голубой
            else return 0xFF66BB6A; // Светло-зелёный
        } else {
            if (level <= 20) return 0xFFE53935; // Красный
            else if (level <= 40) return 0xFFFB8C00; // Оранжевый
            else if (level <= 60) return 0xFFFDD835; // Жёлтый
            else if (level <= 80) return 0xFF1E88E5; // Синий
            else return 0xFF43A047; // Зелёный
        }
    }

    private void updateBatteryBar(RemoteViews views, int level, boolean isCharging) {
        // Clamping lets an unknown level of -1 draw as an empty battery and keeps the fill from
        // leaving the body.
        if (level < 0) level = 0;
        if (level > 100) level = 100;

        int batteryColor = getBatteryColor(level, isCharging);

        int width = 60;
        int height = 120;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The terminal cap at x 20..40, y 4..10 is filled grey first, then outlined on the same
        // rectangle so the outline sits on top.
        paint.setColor(0xFFB0B0B0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(20, 4, 40, 10, 4f, 4f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(0xFF333333);
        canvas.drawRoundRect(20, 4, 40, 10, 4f, 4f, paint);

        // === Градиентный контур батареи ===
        int top = 12;
        int left = 4;
        int bottom = 116;
        int right = 56;
        int radiusCorner = 8;

        // Both points share y, so the gradient runs left to right across the body, shading it from
        // white to grey.
        LinearGradient frameGradient = new LinearGradient(
                left, top, right, top,
                0xFFFFFFFF,  // белый
                0xFFE0E0E0,  // серый
                Shader.TileMode.CLAMP
        );

        paint.setShader(frameGradient);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(left, top, right, bottom, radiusCorner, radiusCorner, paint);
        // A shader overrides the paint colour, so it is cleared after each shaded shape; otherwise
        // later outlines would pick it up.
        paint.setShader(null);

        // === Заполнение уровня ===
        int margin = 8;

        int maxFillHeight = bottom - top;
        // The body is 104 px tall, so at level 50 fillHeight is 52 and fillTop is 64, while the
        // fill's bottom edge stays at 110, 6 px above the body bottom.
        int fillHeight = (int) (maxFillHeight * (level / 100f));

        // At level 0 nothing is drawn, leaving only the empty body.
        if (level > 0) {
            int fillTop = bottom - fillHeight;
            int fillLeft = left + margin - 1;
            int fillRight = right - margin + 1;
            int fillBottom = bottom - margin + 2;

            int colorBright = batteryColor;
            // The right edge of the fill uses the same colour at 75% brightness, giving a rounded
            // look.
            int colorDark = darkenColor(colorBright, 0.75f);

            LinearGradient gradient = new LinearGradient(
                    fillLeft, fillTop,
                    fillRight, fillTop,
                    colorBright, colorDark,
                    Shader.TileMode.CLAMP
            );

            paint.setShader(gradient);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(fillLeft, fillTop, fillRight, fillBottom, 6f, 6f, paint);
            paint.setShader(null);

            // The glare is a 12 px band at the top of the fill, fading from semi-transparent white
            // to clear, so it is only added once the fill is taller than 10 px.
            if (fillHeight > 10) {
                Shader glareShader = new LinearGradient(
                        fillLeft, fillTop,
                        fillLeft, fillTop + 12,
                        0x50FFFFFF,  // полупрозрачный белый блеск
                        0x00FFFFFF,  // прозрачный
                        Shader.TileMode.CLAMP
                );
                paint.setShader(glareShader);
                canvas.drawRoundRect(fillLeft + 1, fillTop + 1, fillRight - 1, fillTop + 12,
                        5f, 5f, paint);
                paint.setShader(null);
            }
        }

        // блик по левому краю корпуса
        LinearGradient sideGlare = new LinearGradient(
                8, top, 18, top,
                0x35FFFFFF,
                0x00FFFFFF,
                Shader.TileMode.CLAMP
        );
        // A faint highlight strip at x 8..18, y 18..110 fades out to the right over everything
        // drawn so far.
        paint.setShader(sideGlare);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(8, 18, 18, 110, 6f, 6f, paint);
        paint.setShader(null);

        // The dark body outline is drawn after the fill and glare so it covers their edges.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(0xFF333333); // темная рамка
        canvas.drawRoundRect(left, top, right, bottom, radiusCorner, radiusCorner, paint);

        paint.setColor(0x25FFFFFF);
        paint.setStrokeWidth(1f);
        canvas.drawRoundRect(left + 2, top + 2, right - 2, bottom - 2, radiusCorner - 1, radiusCorner - 1, paint);

        // The bolt is skipped at 100%, even while isCharging is still true.
        if (isCharging && level < 100) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFF9C4);
            paint.setShader(null);

            Path bolt = new Path();
            int centerX = width / 2;
            // With width 60 and body 12..116, the bolt is centred at (30, 64) and spans y 56..72;
            // its points work out to (30,56), (27.2,64), (30.8,64), (28,72), (33.6,62.8),
            // (30.8,62.8).
            int centerY = top + (bottom - top) / 2;
            int boltWidth = 8;
            int boltHeight = 16;

            int startY = centerY - boltHeight / 2;
            int midY = centerY;
            int endY = centerY + boltHeight / 2;

            bolt.moveTo(centerX, startY);
            bolt.lineTo(centerX - 0.35f * boltWidth, midY);
            bolt.lineTo(centerX + 0.1f * boltWidth, midY);
            bolt.lineTo(centerX - 0.25f * boltWidth, endY);
            bolt.lineTo(centerX + 0.45f * boltWidth, midY - 0.15f * boltWidth);
            bolt.lineTo(centerX + 0.1f * boltWidth, midY - 0.15f * boltWidth);
            bolt.close();

            // The bolt is filled pale yellow, then outlined in orange on the same path.
            canvas.drawPath(bolt, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(0xFFFFA000);
            canvas.drawPath(bolt, paint);
        }

        // The bitmap travels inside the RemoteViews and appears only once updateAppWidget sends
        // them.
        views.setImageViewBitmap(R.id.battery_bar, bitmap);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and just returns the last sticky battery
        // intent, which can be null.
        Intent batteryIntent = context.registerReceiver(null, filter);

        // -1 marks an unknown value; an unknown level shows "n/a" and an empty battery.
        int level = -1;
        int scale = -1;
        boolean isCharging = false;
        String formatedTemperature = "n/a";

        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any of the charging or full status, or AC, USB or wireless power, counts as
            // charging, so a plugged-in device shows the marker whatever its status says.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                    || plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

            int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // tenths of a degree Celsius, e.g. 215 = 21.5°C

            // Only positive readings are shown: 215 becomes 21.5 and rounds to "22°C", while 0 or
            // the -1 default keep "n/a".
            if (temperature > 0) {
                int temperatureC = (int) Math.round(temperature / 10.0);
                formatedTemperature = temperatureC + "°C";
            }
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_battery);

        views.setTextViewText(R.id.temp1, formatedTemperature);
        String levelText = level >= 0 ? level + "%" : "n/a";
        views.setTextViewText(R.id.percent, levelText);

        // GONE rather than invisible, so the marker takes no space when not charging.
        if (isCharging) {
            views.setViewVisibility(R.id.status_text, View.VISIBLE);
            views.setTextViewText(R.id.status_text, " ⚡");
        } else {
            views.setViewVisibility(R.id.status_text, View.GONE);
        }

        updateBatteryBar(views, level, isCharging);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses an
        // existing MainActivity by removing activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and an identical intent make every widget share one PendingIntent; on
        // Android 12 and later a mutability flag must be given, hence FLAG_IMMUTABLE there.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The tap target is the layout's root view, so a tap anywhere on the widget opens the app.
        views.setOnClickPendingIntent(R.id.widget_layout_battery, pendingIntent);

        // Replaces the widget's whole view tree with these views.
        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
