/*
 * Manages a persistent shortcut notification whose buttons open MainActivity on a chosen screen.
 * createChannel registers the channel group and low-importance channel that the builder posts to,
 * so it has to run before the notification is sent. sendNotificationForNotiLink either cancels the
 * notification or builds collapsed and expanded custom views. For each button, setShortcutClick
 * attaches its own PendingIntent carrying a navigation tag. Both posting and cancelling use the
 * same notification id, so each call replaces or removes the single shortcut notification.
 */
package com.tordaro.SmartFileManager.util;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

public class TordaRoNotificationManager {
    private static final String LOG_TAG1 = TordaRoNotificationManager.class.getSimpleName();
    private static final String LOG_TAG2 = "FM";
    /**
     * Channel id shared by createChannel and the notification builder. Changing it in only one
     * place posts to a channel that does not exist.
     */
    private static final String strChannelMsgACCID01 = "strChannelMsgACCID01";
    /**
     * Used as both the group id and its visible name.
     */
    private static final String MESSAGE_GROUP = "FILE SERVICES";
    /**
     * Single id used by notify and cancel, so turning the shortcut on again replaces the existing
     * notification instead of adding another.
     */
    private static final int SHORTCUT_NOTIFICATION_01 = 1;

    // Navigation Keys
    public static final String EXTRA_NAVIGATE_TO = "EXTRA_NAVIGATE_TO";
    /**
     * Each value goes into both the intent action suffix and the EXTRA_NAVIGATE_TO extra, so every
     * button gets a distinct intent.
     */
    public static final String NAV_HOME = "MainFragment";
    public static final String NAV_EXPLORER = "FileExplorerFragment";
    public static final String NAV_SEARCH = "GlobalSearchFragment";
    public static final String NAV_QUICK = "RecentFilesFragment";
    public static final String NAV_DUAL = "SplitViewFragment";
    public static final String NAV_LARGE = "LargeFileFinderFragment";
    public static final String NAV_DUPLICATE = "DuplicateFinderFragment";
    public static final String NAV_JUNK = "JunkCleanerFragment";

    public static void createChannel(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createChannel()");
        try {
            // create android channel
            NotificationChannelGroup mGroup = new NotificationChannelGroup(MESSAGE_GROUP, MESSAGE_GROUP);
            // The group is created first so the channel set to it below has a group to belong to.
            NotificationManager manager = getManager(context);
            manager.createNotificationChannelGroup(mGroup);

            // create the communication channel.
            NotificationChannel mChannel = new NotificationChannel(strChannelMsgACCID01,
                    context.getString(R.string.text_app_label), NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(context.getString(R.string.text_notification_message));
            mChannel.setGroup(MESSAGE_GROUP);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(0);
            mChannel.setShowBadge(false);
            getManager(context).createNotificationChannel(mChannel);
        } catch (Exception e) {
            // Failures are only logged. If the channel is never created, later posts to it are not
            // shown.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void sendNotificationForNotiLink(Context context, int status) {
        Logger.d(LOG_TAG1, LOG_TAG2, "sendNotificationForNotiLink() - status:" + status);
        try {
            // Status 0 removes the shortcut notification. Any other value builds and posts it.
            if (status == 0) {
                // off
                getManager(context).cancel(SHORTCUT_NOTIFICATION_01);
                return;
            }

            // on
            // --- Collapsed View ---
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_shortcut);
            // Request codes 10 to 13 for the collapsed view and 20 to 27 for the expanded view are
            // all different. A home button in both views has the same intent action, but still
            // gets its own PendingIntent because its request code differs.
            setShortcutClick(context, contentView, R.id.btn_noti_home, NAV_HOME, 10);
            setShortcutClick(context, contentView, R.id.btn_noti_explorer, NAV_EXPLORER, 11);
            setShortcutClick(context, contentView, R.id.btn_noti_search, NAV_SEARCH, 12);
            setShortcutClick(context, contentView, R.id.btn_noti_quick, NAV_QUICK, 13);

            // --- Expanded View ---
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_shortcut_expanded);
            setShortcutClick(context, expandedView, R.id.btn_noti_home, NAV_HOME, 20);
            setShortcutClick(context, expandedView, R.id.btn_noti_explorer, NAV_EXPLORER, 21);
            setShortcutClick(context, expandedView, R.id.btn_noti_search, NAV_SEARCH, 22);
            setShortcutClick(context, expandedView, R.id.btn_noti_quick, NAV_QUICK, 23);
            setShortcutClick(context, expandedView, R.id.btn_noti_dual, NAV_DUAL, 24);
            setShortcutClick(context, expandedView, R.id.btn_noti_duplicate, NAV_DUPLICATE, 25);
            setShortcutClick(context, expandedView, R.id.btn_noti_large, NAV_LARGE, 26);
            setShortcutClick(context, expandedView, R.id.btn_noti_junk, NAV_JUNK, 27);

            // Ongoing with auto-cancel off keeps the notification until it is cancelled with
            // status 0. Only-alert-once stops re-posts from alerting again, and the time is
            // hidden.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, strChannelMsgACCID01)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(contentView)
                    .setCustomBigContentView(expandedView)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setWhen(0)
                    .setShowWhen(false)
                    .setDefaults(34);

            // Posting with the fixed id replaces any earlier shortcut notification and its views.
            getManager(context).notify(SHORTCUT_NOTIFICATION_01, builder.build());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Builds the click target for one button. The tag becomes both the action suffix and the
     * extra, and the request code keeps the PendingIntent apart from those of other buttons.
     */
    private static void setShortcutClick(Context context, RemoteViews views, int viewId, String navTag, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        // 탭별로 서로 다른 Intent가 되도록 action에 navTag를 포함
        intent.setAction(EXTRA_NAVIGATE_TO + "." + navTag);
        intent.putExtra(EXTRA_NAVIGATE_TO, navTag);
        
        // FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_SINGLE_TOP을 조합하여
        // 이미 열려 있는 MainActivity로 Intent를 전달합니다.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // PendingIntent 생성 시에도 Intent의 Action이 다르면 서로 다른 객체로 간주됩니다.
        // 두 번째 인자로 전달한 requestCode가 다르면 더욱 확실히 구분됩니다.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // On Android 12 and later, a PendingIntent must state whether it is mutable, or creating
        // it throws. This path marks it mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
