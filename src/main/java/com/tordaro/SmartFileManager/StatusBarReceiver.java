/*
 * Keeps one ongoing, non-clearable status-bar notification that opens the FileManager activity
 * when tapped. onReceive gets a mode from one of two places: at boot it reads the mode from
 * default shared preferences, and on the update broadcast it reads the "status" extra. It then
 * hands the mode to updateNotification, which builds the notification on first use, caches it in a
 * field, and either cancels it (mode 0) or re-posts it under id 0. The method is synchronized, so
 * calls on the same receiver instance cannot interleave while the cached notification is built and
 * changed.
 */
package com.tordaro.SmartFileManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.tordaro.SmartFileManager.Utils.LogConfig;

public class StatusBarReceiver extends BroadcastReceiver {

    /**
     * Built by the first updateNotification call and reused afterwards; text colours are set only
     * when it is built, so later calls change just the icon, timestamp and content intent.
     */
    private Notification cachedNotification;

    private synchronized void updateNotification(Context context, int nm,
            boolean inversed) {
        Notification notification = cachedNotification;
        int iconLevel = R.drawable.icon128;
        if (notification == null) {
            notification = new Notification();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.status_bar_event);
            notification.contentView = views;
            views.setImageViewResource(R.id.image1,
                    R.drawable.icon128);
            // ARGB values: green text when inversed is true, opaque white otherwise.
            views.setTextColor(R.id.text1, inversed ? 0xff00ff00 : 0xffffffff);
            views.setTextColor(R.id.text2, inversed ? 0xff00ff00 : 0xffffffff);
            cachedNotification = notification;
        }

        Intent intent = new Intent();
        intent.setClassName("com.tordaro.SmartFileManager",
        		"com.tordaro.SmartFileManager.FileManager");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Replaced on every call, including mode 0, before the mode is checked.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only 0 cancels; any other value, including the -1 default used by the update broadcast,
        // posts the notification. For example, nm=2 posts icon128 stamped with the current time,
        // while nm=1 posts ic_placeholder with whenTime.
        if (nm == 0) {
            notificationManager.cancel(0);
        } else {
            // mode 1 shows the placeholder icon with a fixed timestamp
            if (nm == 1)
                iconLevel = R.drawable.ic_placeholder;
            notification.icon = iconLevel;
            // whenTime is -Long.MAX_VALUE when LogConfig.level is 9 or more, otherwise
            // Long.MAX_VALUE; it is used only in mode 1.
            long whenTime = LogConfig.level >= 9 ?
                    -Long.MAX_VALUE : Long.MAX_VALUE;
            notification.when = (nm != 1) ? System.currentTimeMillis()
                    : whenTime;

            // Uses the same id 0 as cancel, so each post replaces the previous notification
            // instead of adding another.
            notificationManager.notify(0, notification);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The preference is stored as a string, so a non-numeric value makes parseInt throw; the
        // "-1" default, or any value of 0 or below, leaves the status bar untouched at boot.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            int value = Integer
                    .parseInt(sharedPreferences
                            .getString("PREFERENCE_STATUSBAR_INTEGRATION", "-1"));
            if (value > 0) {
                int i = Integer
                        .parseInt(sharedPreferences.getString(
                                "PREFERENCE_APPEARANCE",
                                "0"));
                boolean inversed = sharedPreferences
                        .getBoolean(
                                "PREFERENCE_INVERSE_VIEW_COLOR", false);
                updateNotification(context, value, inversed);
            }
        } else if ("com.tordaro.SmartFileManager.UPDATE_STATUSBAR_INTEGRATION"
                .equals(action)) {
            // A missing "status" extra gives -1, which is non-zero and therefore posts the
            // notification rather than cancelling it.
            int notificationMode = intent.getIntExtra("status", -1);
            int iconApperaence = intent.getIntExtra("appearence", 0);
            boolean inversed = intent.getBooleanExtra("inversed", false);
            updateNotification(context, notificationMode, inversed);
        } else if ("com.tordaro.SmartFileManager.START_QS"
                .equals(action)) {
            // nothing is done for this action
        }
    }
}
