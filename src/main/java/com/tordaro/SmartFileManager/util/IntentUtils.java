/*
 * Defines ready-made Intent constants that open system settings screens. Most target a screen by a
 * Settings action, while the CASE_02 and CASE_03 variants name a settings activity directly by
 * package and class, giving a second Intent for the same screen.
 */
package com.tordaro.SmartFileManager.util;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

public class IntentUtils {

    private static final String LOG_TAG1 = "IntentUtils";
    private static final String LOG_TAG2 = "FM";


    /**
     * This is the only constant without FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, so the screen it opens
     * can stay in the recents list.
     */
    public static final Intent INTENT_SYSTEM_SETTINGS_CASE_01 = new Intent(Settings.ACTION_SETTINGS);

    /**
     * Each constant is one shared mutable Intent instance, so adding extras or flags to it affects
     * every later use.
     */
    public static final Intent INTENT_MOBILE_SETTINGS_CASE_01 = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_GPS_SETTINGS_CASE_01 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_SOUND_SETTINGS_CASE_01 = new Intent(Settings.ACTION_SOUND_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    public static final Intent INTENT_LANGUAGE_SETTINGS_CASE_01 = new Intent(Settings.ACTION_LOCALE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    /**
     * An explicit component resolves only if that activity class exists on the device; otherwise
     * startActivity throws ActivityNotFoundException.
     */
    public static final Intent INTENT_LANGUAGE_SETTINGS_CASE_02 = new Intent()
            .setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"))
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


    public static final Intent INTENT_DATETIME_SETTINGS_CASE_01 = new Intent(Settings.ACTION_DATE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    public static final Intent INTENT_BACKGROUND_SETTINGS_CASE_01 = new Intent(Settings.ACTION_DISPLAY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_BACKGROUND_SETTINGS_CASE_02 = new Intent()
            .setComponent(new ComponentName("com.android.settings", "com.android.settings.ScreenDisplay"))
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    public static final Intent INTENT_BACKGROUND_SETTINGS_CASE_03 = new Intent()
            .setComponent(new ComponentName("com.android.settings", "com.android.settings.DisplaySettings"))
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
}
