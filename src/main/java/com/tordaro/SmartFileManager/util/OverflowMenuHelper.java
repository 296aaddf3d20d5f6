/*
 * Builds the app-wide overflow menu entries and dispatches their clicks. A screen calls
 * addCommonMenuItems and addPrivacyOptionsIfRequired while creating its menu, then passes the
 * chosen item id to handleCommonMenuItem. That method returns true for the four ids defined here
 * and false otherwise, so the screen can handle its own items. Exceptions while adding items or
 * opening the privacy form are caught and sent to Logger rather than thrown.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activity.AppInfoActivity;
import com.tordaro.SmartFileManager.fragment.AppSettingsFragment;

import unnamed.ExceptionMessages;

public class OverflowMenuHelper {

    private static final String LOG_TAG1 = "OverflowMenuHelper";
    private static final String LOG_TAG2 = "FM";

    // ══════════════════════════════════════════════════════════════
    // Constants
    // ══════════════════════════════════════════════════════════════

    public static final int MENU_RECOMMEND = 9002;
    /**
     * These ids share a menu with the screen's own items, so those items must use different ids
     * for handleCommonMenuItem to leave them alone.
     */
    public static final int MENU_APP_INFO = 9003;
    public static final int MENU_APP_SETTINGS = 9004;
    public static final int MENU_AD_SETTINGS = 9005;

    // ══════════════════════════════════════════════════════════════
    // Menu Items
    // ══════════════════════════════════════════════════════════════

    public static void addCommonMenuItems(@NonNull Menu menu, @NonNull Context context) {
        try {
            // Order values 900 to 903 sort these entries after items with lower order values and
            // keep the ad settings entry last.
            menu.add(Menu.NONE, MENU_RECOMMEND, 900,
                    context.getString(R.string.text_menu_recommend));
            menu.add(Menu.NONE, MENU_APP_INFO, 901,
                    context.getString(R.string.text_menu_app_info));
            menu.add(Menu.NONE, MENU_APP_SETTINGS, 902,
                    context.getString(R.string.text_menu_app_settings));
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("addCommonMenuItems error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }

    public static void addPrivacyOptionsIfRequired(@NonNull Menu menu, @NonNull Context context) {
        try {
            // The consent state is read each time this runs, so the entry reflects it only as of
            // menu creation.
            if (GoogleMobileAdsConsentManager.getInstance(context).isPrivacyOptionsRequired()) {
                menu.add(Menu.NONE, MENU_AD_SETTINGS, 903,
                        context.getString(R.string.text_menu_ad_settings));
            }
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("addPrivacyOptionsIfRequired error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }

    // ══════════════════════════════════════════════════════════════
    // Handle Menu Clicks
    // ══════════════════════════════════════════════════════════════

    public static boolean handleCommonMenuItem(@NonNull Fragment fragment, int itemId) {
        // Without an attached activity there is nothing to launch from, so the click is reported
        // as unhandled.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }
        return handleCommonMenuItem(activity, itemId);
    }

    public static boolean handleCommonMenuItem(@NonNull Activity activity, int itemId) {

        if (itemId == MENU_RECOMMEND) {

            SmartAppsUtils.linkAppShare(activity);
            return true;

        } else if (itemId == MENU_APP_INFO) {

            Intent intent = new Intent(activity, AppInfoActivity.class);
            activity.startActivity(intent);
            return true;

        } else if (itemId == MENU_APP_SETTINGS) {

            // The click counts as handled even when the host is not MainActivity, in which case
            // nothing is shown.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showFragment(new AppSettingsFragment(), "AppSettingsFragment");
            }

            return true;

        } else if (itemId == MENU_AD_SETTINGS) {
            showPrivacyOptions(activity);
            return true;
        }

        // Any other id is left for the caller's own handling.
        return false;
    }

    // ══════════════════════════════════════════════════════════════
    // Privacy Options
    // ══════════════════════════════════════════════════════════════

    private static void showPrivacyOptions(@NonNull Activity activity) {
        try {
            // Form failures arrive through the callback, while exceptions thrown by the call
            // itself are caught below.
            UserMessagingPlatform.showPrivacyOptionsForm(activity, OverflowMenuHelper::logPrivacyOptionsError);
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("showPrivacyOptions error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }

    private static void logPrivacyOptionsError(FormError error) {
        // A null error means the form closed without a reported failure, so nothing is logged.
        if (error != null) {
            String msg = "showPrivacyOptionsForm error: " + error.getMessage();
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }
}
