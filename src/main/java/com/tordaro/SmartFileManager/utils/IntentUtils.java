/*
 * Holds prebuilt Intents that open system settings screens, exposed as public static final
 * constants. Several screens have CASE_02 or CASE_03 variants that name a settings activity class
 * directly instead of using a Settings action.
 */
package com.tordaro.SmartFileManager.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

public class IntentUtils {
    private static final String LOG_TAG1 = "IntentUtils";  // setting Log tag for logging

    private static final String LOG_TAG2 = "FM";  // setting Log tag for logging

    /**
     * The only constant without FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, so the settings screen it
     * opens can appear in the recent-apps list.
     */
    public static final Intent INTENT_SYSTEM_SETTINGS_CASE_01 = new Intent(Settings.ACTION_SETTINGS);
    /**
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the launched settings activity out of the
     * recent-apps list.
     */
    public static final Intent INTENT_MOBILE_SETTINGS_CASE_01 = new Intent(Settings.ACTION_WIRELESS_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_GPS_SETTINGS_CASE_01 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_SOUND_SETTINGS_CASE_01 = new Intent(Settings.ACTION_SOUND_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_LANGUAGE_SETTINGS_CASE_01 = new Intent(Settings.ACTION_LOCALE_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    /**
     * Uses an explicit component instead of an action: it resolves only if that package and class
     * exist on the device, otherwise starting it throws ActivityNotFoundException.
     */
    public static final Intent INTENT_LANGUAGE_SETTINGS_CASE_02 = new Intent()
            .setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"))
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_DATETIME_SETTINGS_CASE_01 = new Intent(Settings.ACTION_DATE_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_BACKGROUND_SETTINGS_CASE_01 = new Intent(Settings.ACTION_DISPLAY_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_BACKGROUND_SETTINGS_CASE_02 = new Intent()
            .setComponent(new ComponentName("com.android.settings", "com.android.settings.ScreenDisplay"))
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_BACKGROUND_SETTINGS_CASE_03 = new Intent()
            .setComponent(new ComponentName("com.android.settings", "com.android.settings.DisplaySettings"))
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

}  // IntentUtils class
