/*
 * Draws a home-screen battery widget and refreshes it on every widget update, on each size or
 * option change, and when power is connected or disconnected. updateWidget reads the last
 * ACTION_BATTERY_CHANGED broadcast and fills the temperature, percent and charging marker. It then
 * passes the level, charging flag and night-mode flag to updateBatteryBar, which paints a 60x120
 * battery icon into the same RemoteViews. Finally it attaches a tap intent that opens MainActivity
 * and pushes the views for one widget id. No state is kept between calls; each refresh rebuilds
 * everything from the current broadcast.
 */
package com.tordaro.SmartFileManager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import com.tordaro.SmartFileManager.util.Logger;

import unnamed.ExceptionMessages;

public class WidgetProviderBattery extends AppWidgetProvider {
    private static final String LOG_TAG1 = "WidgetProviderBattery";
    private static final String LOG_TAG2 = "FM";

    /**
     * Scales each RGB channel by factor and keeps alpha unchanged; factor must stay within 0..1,
     * or a channel can pass 255 and spill into its neighbour. Example: 0xFF42A5F5 at 0.75 gives r
     * 66→49, g 165→123, b 245→183.
     */
    private int darkenColor(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Picks the fill colour from five bands whose upper bounds are inclusive: 20 falls in the
     * lowest band and 21 in the next. Charging uses a separate palette of lighter shades.
     */
    private int getBatteryColor(int level, boolean isCharging) {
        if (isCharging) {
            if (level <= 20) {
                return 0xFFFF7043;
            }
            if (level <= 40) {
                return 0xFFFFB74D;
            }
            if (level <= 60) {
                return 0xFFFFD54F;
            }
            if (level <= 80) {
                return 0xFF42A5F5;
            }
            return 0xFF66BB6A;
        }

        if (level <= 20) {
            return 0xFFE53935;
        }
        if (level <= 40) {
            return 0xFFFB8C00;
        }
        if (level <= 60) {
            return 0xFFFDD835;
        }
        if (level <= 80) {
            return 0xFF1E88E5;
        }
        return 0xFF43A047;
    }

    private void updateBatteryBar(RemoteViews rv, int level, boolean isCharging, boolean isNightMode) {
        // Clamps to 0..100 because updateWidget passes -1 when no battery broadcast is available;
        // -1 draws an empty battery.
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }

        int fillColor = getBatteryColor(level, isCharging);
        int borderColor = isNightMode ? 0xFFB0B0B0 : 0xFF333333;

        int w = 60;
        int h = 120;

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Bitmap OOM: " + w + "x" + h);
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 터미널
        int terminalW = 20;
        int terminalH = 6;
        // (60 - 20) / 2 = 20, which centres the terminal cap over the body.
        int terminalX = (w - terminalW) / 2;
        int terminalY = 4;
        paint.setColor(isNightMode ? 0xFF707070 : 0xFFB0B0B0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(terminalX, terminalY, terminalX + terminalW, terminalY + terminalH, 4, 4, paint);

        // 배터리
        int batteryX = 4;
        int batteryY = 12;
        int batteryW = 52;
        int batteryH = 104;

        // 외곽선
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(borderColor);
        // Outlines the terminal cap; the hard-coded 20..40 matches terminalX..terminalX +
        // terminalW.
        canvas.drawRoundRect(20, terminalY, 40, terminalY + terminalH, 4, 4, paint);

        // 배터리 몸체
        LinearGradient bodyGradient = new LinearGradient(
                batteryX, batteryY, batteryX + batteryW, batteryY,
                isNightMode ? 0xFF3A3A3C : 0xFFFFFFFF,
                isNightMode ? 0xFF2A2A2C : 0xFFE0E0E0,
                Shader.TileMode.CLAMP
        );
        // A Paint with a shader ignores its colour's RGB, so each gradient draw ends with
        // setShader(null) before any solid-colour draw.
        paint.setShader(bodyGradient);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(batteryX, batteryY, batteryX + batteryW, batteryY + batteryH, 8, 8, paint);
        paint.setShader(null);

        // 배터리 채움
        int fillPadding = 7;
        // Fill height is the level's share of the body height, truncated. Example: level 50 gives
        // 0.5 * 104 = 52, so fillY = 12 + 104 - 52 = 64.
        int fillHeight = (int) (level / 100.0f * batteryH);
        // The fill is inset 7 px on each side: x from 11, width 52 - 14 = 38.
        int fillX = batteryX + fillPadding;
        int fillW = batteryW - fillPadding * 2;
        int fillY = batteryY + batteryH - fillHeight;

        // 3D 채움
        if (level > 0) {
            int fillColor1 = fillColor;
            // The right edge of the fill is 75% as bright as the left, which gives a horizontal
            // shading.
            int fillColor2 = darkenColor(fillColor, 0.75f);

            LinearGradient lg = new LinearGradient(
                    fillX, fillY, fillX + fillW, fillY,
                    fillColor1, fillColor2,
                    Shader.TileMode.CLAMP
            );
            paint.setShader(lg);
            paint.setStyle(Paint.Style.FILL);
            // The fill's bottom stops 6 px above the body's bottom edge, at y 110, while its top
            // follows fillY.
            canvas.drawRoundRect(fillX, fillY, fillX + fillW, batteryY + batteryH - 6, 6, 6, paint);
            paint.setShader(null);


            // 하이라이트
            if (fillHeight > 10) {
                int stripeH = 11;
                int stripeY = fillY + 1;

                LinearGradient stripeGradient = new LinearGradient(
                        fillX, fillY, fillX, stripeY + stripeH,
                        0x50FFFFFF, 0x00FFFFFF,
                        Shader.TileMode.CLAMP
                );
                paint.setShader(stripeGradient);
                canvas.drawRoundRect(fillX + 1, stripeY, fillX + fillW - 1, stripeY + stripeH, 5, 5, paint);
                paint.setShader(null);

            }
        }

        // 왼쪽
        LinearGradient leftBorder = new LinearGradient(
                batteryX + 4, batteryY,
                batteryX + 14, batteryY,
                0x35FFFFFF,
                0x00FFFFFF,
                Shader.TileMode.CLAMP
        );
        // A faint white band fades from x 8 to 18 down the left side of the body, from y 18 to
        // 110, whatever the level.
        paint.setShader(leftBorder);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(
                batteryX + 4, batteryY + 6,
                batteryX + 14, batteryY + 98,
                6, 6,
                paint
        );
        paint.setShader(null);




        // 테두리
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(borderColor);
        // The border is stroked after the fills so that it sits on top of them.
        canvas.drawRoundRect(batteryX, batteryY, batteryX + batteryW, batteryY + batteryH, 8, 8, paint);

        // 내부 하이라이트
        paint.setColor(0x25FFFFFF);
        paint.setStrokeWidth(1.0f);
        canvas.drawRoundRect(batteryX + 2, batteryY + 2, batteryX + batteryW - 2, batteryY + batteryH - 2, 7, 7, paint);

        // 충전 번개
        if (isCharging && level < 100) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFF9C4);
            paint.setShader(null);

            Path boltPath = new Path();
            boltPath.moveTo(30.0f, 56.0f);
            boltPath.lineTo(27.2f, 64.0f);
            boltPath.lineTo(30.8f, 64.0f);
            boltPath.lineTo(28.0f, 72.0f);
            boltPath.lineTo(33.6f, 62.8f);
            boltPath.lineTo(30.8f, 62.8f);
            boltPath.close();

            canvas.drawPath(boltPath, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(0xFFFFA000);
            canvas.drawPath(boltPath, paint);
        }

        // The bitmap reaches the widget only through this RemoteViews; it is shown once
        // updateWidget pushes the views.
        rv.setImageViewBitmap(R.id.battery_bar, bitmap);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver for this sticky broadcast returns its last Intent without
        // leaving a receiver registered. The result can be null, and in that case every field
        // below keeps its default.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = -1;
        int scale = -1;
        boolean isCharging = false;
        int plugged = -1;


        String temp1 = "n/a";

        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            // Counts as charging when the status is CHARGING or FULL, or when AC, USB or wireless
            // power is plugged in.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL
                    || plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

            // The temperature extra is in tenths of a degree Celsius. Example: 315 → 31.5 →
            // rounded to 32, which shows as 32°C.
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

            // A value of 0 or below, including the -1 default, leaves the text as "n/a".
            if (temperature > 0) {

                temp1 = ExceptionMessages.concat((int) Math.round(temperature / 10.0), "°C");

            }

            Logger.d(LOG_TAG1, LOG_TAG2, "updateWidget() - Battery Level: " + level + "%, Charging: " + isCharging + ", Status: " + status + ", Plugged: " + plugged);
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout_battery);

        rv.setTextViewText(R.id.temp1, temp1);

        // The level is shown as it was read, e.g. 85 becomes "85%". A negative level shows "n/a",
        // while the bar clamps it to empty.
        String percentText = (level >= 0) ? ExceptionMessages.concat(level, "%") : "n/a";
        rv.setTextViewText(R.id.percent, percentText);

        if (isCharging) {
            rv.setViewVisibility(R.id.status_text, View.VISIBLE);
            rv.setTextViewText(R.id.status_text, " ⚡");
        } else {
            rv.setViewVisibility(R.id.status_text, View.GONE);
        }

        // Only the night bits of uiMode are compared, so other uiMode flags do not affect the
        // choice.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        boolean isNightMode = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);

        updateBatteryBar(rv, level, isCharging, isNightMode);

        // intent
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags;
        // From Android S on, a PendingIntent must state its mutability, so FLAG_MUTABLE is passed
        // there. Older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 0. PendingIntents are matched by intent and request code, so later
        // refreshes reuse the same one.
        PendingIntent batteryPendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        rv.setOnClickPendingIntent(R.id.widget_layout_battery, batteryPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each listed id is redrawn separately, and each redraw reads the battery state afresh.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // A resize or option change only needs a redraw, because the layout does not depend on
        // newOptions.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as updates and option
        // changes, to the methods above.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Power connect and disconnect are not standard widget broadcasts, so they are handled
        // here by redrawing every instance of this provider.
        if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProviderBattery.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}
