/*
 * Manages one ongoing notification that reopens MainActivity when tapped. createChannel registers
 * a group and a low-importance channel with the system. sendNotificationForNotiLink posts or
 * removes the notification under a fixed id on that channel, so the channel should exist before a
 * post. Both methods catch and log any exception.
 */
package com.tordaro.SmartFileManager.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

public class TordaRoNotificationManager {

    private static final String LOG_TAG1 = "TordaRoNotificationManager";
    private static final String LOG_TAG2 = "FM";

    /**
     * A single fixed id means each post replaces the same notification and a cancel removes it.
     */
    private static final int SHORTCUT_NOTIFICATION_01 = 1;
    private static final String strChannelMsgACCID01 = "strChannelMsgACCID01";
    private static final String MESSAGE_GROUP = "FILE SERVICES";

    public static void createChannel(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createChannel()");
        try {
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(MESSAGE_GROUP, MESSAGE_GROUP);
            getManager(context).createNotificationChannelGroup(notificationChannelGroup);
            // Low importance keeps the notification silent. Private lock-screen visibility hides
            // its content on a secure lock screen, and no badge is shown on the launcher icon.
            NotificationChannel notificationChannel = new NotificationChannel(strChannelMsgACCID01, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(context.getString(R.string.text_notification_message));
            notificationChannel.setGroup(MESSAGE_GROUP);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(false);
            getManager(context).createNotificationChannel(notificationChannel);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private static NotificationManager getManager(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getManager()");
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void sendNotificationForNotiLink(Context context, int i) {
        Logger.d(LOG_TAG1, LOG_TAG2, "sendNotificationForNotiLink() - status :" + i);
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, strChannelMsgACCID01);
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK makes a tap start MainActivity in a fresh task, clearing
            // any activities already in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The current time, truncated to an int, is used as the request code. A different
            // request code keeps an earlier PendingIntent from being matched and reused.
            int id = (int) System.currentTimeMillis();
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is passed
            // there, while older releases use FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Ongoing with auto-cancel off keeps the notification in place until it is cancelled
            // in code, and only the first post alerts.
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.text_notification_message))
                    .setDefaults(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true).setWhen(0)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent);

            // A status of 0 removes the notification, and any other value posts or updates it. The
            // builder is prepared in both cases.
            if (i == 0) {
                getManager(context).cancel(SHORTCUT_NOTIFICATION_01);
            } else {
                getManager(context).notify(SHORTCUT_NOTIFICATION_01, builder.build());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

    }
}
