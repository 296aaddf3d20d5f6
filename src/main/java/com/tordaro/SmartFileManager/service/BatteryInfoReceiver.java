/*
 * Reacts to battery-changed broadcasts by comparing the reported level and status with the last
 * values cached in default shared preferences. When either differs, it saves the new pair, the
 * replaced pair, the formatted Celsius and Fahrenheit temperatures and the scale. It then starts
 * BatteryService, as a foreground service on API 26 and later. Readings where level and status are
 * unchanged write nothing and start nothing.
 */
package com.tordaro.SmartFileManager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import logging.AppLogger;

import battery.BatteryService;

import java.text.NumberFormat;

public class BatteryInfoReceiver extends BroadcastReceiver {
    final static String TAG = "BatteryInfoReceiver";
    final static String TAG_STARTER = "FM";

    public BatteryInfoReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.debug(TAG, TAG_STARTER,"onReceive() >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        try {
            String action = intent.getAction();
            AppLogger.debug(TAG, TAG_STARTER,"onReceive() action : " + action);

            // A null action throws here and is caught by the outer catch, which only logs.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs != null) {
                    // The -1 defaults mark that there is no earlier reading, so the first
                    // broadcast always counts as a change.
                    int prevLevel = prefs.getInt("BATWIDG_LEVEL", -1);
                    int prevStatus = prefs.getInt("BATWIDG_CHARGING", -1);
                    // Missing extras default to level 0 and status 1.
                    int currentLevel = intent.getIntExtra("level", 0);
                    int currentStatus = intent.getIntExtra("status", 1);
                    String currentTemperature = "n/a";
                    String currentTemperatureF = "n/a";
                    try {
                        NumberFormat formatter = NumberFormat.getNumberInstance();
                        // The temperature extra is in tenths of a degree Celsius, and integer
                        // division drops the fraction. For example, 305 becomes 30 and shows
                        // "30℃". Fahrenheit is computed from that truncated value: 1.8*30+32 =
                        // 86.0, shown as "86℉".
                        int temp = intent.getIntExtra("temperature", 0) / 10;
                        currentTemperature = formatter.format(temp) + "\u2103";
                        double tempF = 1.8 * (intent.getIntExtra("temperature", 0) / 10) + 32;
                        currentTemperatureF = formatter.format(tempF) + "\u2109";
                    }catch (Exception e) {
                        currentTemperatureF = "n/a";
                    }
                    AppLogger.debug(TAG, TAG_STARTER,"onReceive() currentLevel : " + currentLevel);
                    AppLogger.debug(TAG, TAG_STARTER,"onReceive() currentStatus : " + currentStatus);
                    AppLogger.debug(TAG, TAG_STARTER,"onReceive() currentTemperature : " + currentTemperature);
                    AppLogger.debug(TAG, TAG_STARTER,"onReceive() currentTemperatureF : " + currentTemperatureF);

                    // Only a change in level or status triggers the write and the service start; a
                    // temperature change alone does neither.
                    if (prevLevel != currentLevel || prevStatus != currentStatus) {
                        SharedPreferences.Editor preferenced = prefs.edit();
                        preferenced.putInt("BATWIDG_LEVEL", currentLevel);
                        preferenced.putInt("BATWIDG_CHARGING", currentStatus);
                        // The replaced level and status go under the KEY_PREV keys, while
                        // KEY_PREV_TEMP and KEY_PREV_TEMPF receive the current temperature
                        // strings.
                        preferenced.putInt("KEY_PREV_LEVEL", prevLevel);
                        preferenced.putInt("KEY_PREV_STATUS", prevStatus);
                        preferenced.putString("KEY_PREV_TEMP", currentTemperature);
                        preferenced.putString("KEY_PREV_TEMPF", currentTemperatureF);
                        // The scale defaults to 100 when the broadcast lacks it.
                        preferenced.putInt("KEY_SCALE", intent.getIntExtra("scale", 100));
                        // commit writes synchronously, so the values are stored before the service
                        // is started.
                        preferenced.commit();

                        try {
                            Intent batteryService = new Intent(context, BatteryService.class);
                            // On API 26 and later a started service must use
                            // startForegroundService, and the service must then call
                            // startForeground promptly. A failed start is printed and swallowed.
                            if (Build.VERSION.SDK_INT >= 26) {
                                context.startForegroundService(batteryService);
                            } else {
                                context.startService(batteryService);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.debug(TAG, TAG_STARTER,"BatteryInfo Exception");
        }
    }

}
