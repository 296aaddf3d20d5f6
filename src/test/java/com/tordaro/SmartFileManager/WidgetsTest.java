/*
 * Checks that the storage, favorites and battery home-screen widgets show current values once the
 * app starts. The three widgets are placed first; after that come disk stats, a bookmark insert
 * and a sticky battery broadcast, then ShellHost.start(). The test then reads the texts back from
 * each widget's inflated view. The WidgetHost shadow sends an update addressed to a provider
 * component to each widget id of that provider.
 */
package com.tordaro.SmartFileManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.widget.WidgetProviderBattery;
import com.tordaro.SmartFileManager.widget.WidgetProviderFavorites;
import com.tordaro.SmartFileManager.widget.WidgetProviderStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStatFs;

/** The home-screen widgets, refreshed when the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.WidgetHost.class)
public class WidgetsTest {

    /** The launcher's widget host: an update addressed to a provider reaches all its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id placed for this provider and applies the same views to
            // each, so an update by component reaches them all.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @After
    public void closeAll() {
        // Runs after each test, failing ones included.
        ShellHost.closeAll();
    }

    private static String text(View widget, int id) {
        // Throws if the id is absent or is not a TextView, which fails the test.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowStorageFavoritesAndBatteryWhenTheAppStarts() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the given layout and returns the new widget's id, used below to
        // fetch its view.
        int storage = host.createWidget(WidgetProviderStorage.class, R.layout.widget_layout_storage);
        int favorites = host.createWidget(WidgetProviderFavorites.class, R.layout.widget_layout_favorites);
        int battery = host.createWidget(WidgetProviderBattery.class, R.layout.widget_layout_battery);

        // What changed since the widgets were placed.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
        ContentValues bookmark = new ContentValues();
        bookmark.put("name", "Music");
        bookmark.put("path", Environment.getExternalStorageDirectory() + "/Music");
        app.getContentResolver().insert(BookmarksProvider.CONTENT_URI, bookmark);
        // Sticky, so a receiver registered later, or a registerReceiver call with a null receiver,
        // still gets this last battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        ShellHost.start();

        // Robolectric's ShadowStatFs reports 4096-byte blocks, so total is 1000 × 4096 bytes and
        // available (textview_06) is the 400 available blocks × 4096; free blocks (500) are not
        // checked.
        assertEquals(Formatter.formatFileSize(app, 1000L * 4096), text(host.getViewFor(storage), R.id.widget_textview_04));
        assertEquals(Formatter.formatFileSize(app, 400L * 4096), text(host.getViewFor(storage), R.id.widget_textview_06));
        assertEquals("Music", text(host.getViewFor(favorites), R.id.widget_text_01));
        assertEquals("57%", text(host.getViewFor(battery), R.id.percent));
        // The temperature extra is in tenths of a degree: 315 is 31.5 °C, which the widget shows
        // as 32°C.
        assertEquals("32°C", text(host.getViewFor(battery), R.id.temp1));
        // The charging status set above is what makes the status text visible.
        assertEquals(View.VISIBLE, host.getViewFor(battery).findViewById(R.id.status_text).getVisibility());
    }
}
