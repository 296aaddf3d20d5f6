/*
 * Reacts to a broadcast by pushing a fresh battery layout to every placed instance of the
 * WidgetProviderBattery widget. onReceive derives a charging flag from the intent action and
 * passes it to updateWidgetOnPowerChange. That method looks up the widget ids and updates each
 * one.
 */
package com.tordaro.SmartFileManager.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.widget.WidgetProviderBattery;

public class BatteryReceiver extends BroadcastReceiver {
    private static final String LOG_TAG1 = "BatteryReceiver";
    private static final String LOG_TAG2 = "FM";

    private void updateWidgetOnPowerChange(Context context, boolean isCharging) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetProviderBattery.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int widgetId : widgetIds) {
            // A new RemoteViews is built for each id from widget_layout_battery. When no widgets
            // are placed the id array is empty and nothing is updated.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_battery);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // True only for ACTION_POWER_CONNECTED; any other action, including a null one, yields
        // false.
        boolean isCharging = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
        updateWidgetOnPowerChange(context, isCharging);
    }
}
