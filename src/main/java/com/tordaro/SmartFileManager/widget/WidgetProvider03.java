/*
 * Provides a home-screen widget that shows total and free space of the data partition and of the
 * external storage path. A broadcast carrying widget ids goes through onReceive to onUpdate, which
 * redraws every instance of this provider through updateWidgetDisplay. That method builds a
 * RemoteViews whose taps open the FileManager activity. It fills four size texts from the StatFs
 * helpers, colours titles and values from saved preferences, and pushes the views to the widget
 * manager. A missing external reading leaves its two texts empty instead of aborting the redraw.
 */
package com.tordaro.SmartFileManager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileUtils;

import logging.AppLogger;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class WidgetProvider03 extends AppWidgetProvider {
    /**
     * appContext holds the context last passed to onReceive or onUpdate.
     */
    static Context appContext = null;

    /***
     * Count free and total storage in bytes
     * @return {total, free}, or null if the storage is not mounted
     */
    private static long[] getExternalStorageInfo2(Context context) {
        // Returns null unless the primary external storage state is mounted or mounted read-only.
        // The sizes are then read from the path FileUtils.getStoragePath returns.
        long[] result = null;
        try {
            String state = Environment.getExternalStorageState();
            String m_sStoragePath = FileUtils.getStoragePath(context);
            File mExternalDir = new File(m_sStoragePath);
            AppLogger.debug("WidgetProvider03","FM","getExternalStorageInfo() state : "+state);
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state)) {
                // the storage is readable
                AppLogger.debug("WidgetProvider03","FM","getExternalStorageInfo() getExternalStorageDirectory : "+mExternalDir);
                result = getStorageInfo2(mExternalDir);
            }
        }catch(Exception e){
            // Any failure, such as an unusable path, is printed, and the method returns null.
            e.printStackTrace();
        }

        return result;
    }

    /***
     * get data directory estimated size information in bytes
     * @return return -1 if no information
     */
    public static long getAvailableDataBytes() {
        long result = -1;
        try {
            File path = Environment.getDataDirectory();//Get the path of the data directory
            if (path != null) {
                // Bytes are the block count times the block size. For example, 1,000,000 available
                // blocks of 4096 bytes give 4,096,000,000 bytes. Holding both values in long
                // variables keeps the product in 64-bit arithmetic.
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                result = (availableBlocks * blockSize);//The available space of the data partition is obtained.
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static long getDataTotalBytes() {
        long result = -1;
        try {
            File path = Environment.getDataDirectory();//Get the path of the data directory
            if (path != null) {
                // This works the same as getAvailableDataBytes but uses the total block count, and
                // it returns -1 if StatFs fails.
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableTotalBlocks = stat.getBlockCount();
                result = (availableTotalBlocks * blockSize);//The total space of the data partition is obtained.
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /***
     * Count free and total storage in bytes
     * @return {total, free}, or null on failure
     */
    private static long[] getStorageInfo2(File path) {
        if (path != null) {
            try {
                StatFs stats = new StatFs(path.getAbsolutePath());
                long blockSize = stats.getBlockSize();
                // Index 0 holds total bytes and index 1 free bytes; updateWidgetDisplay reads them
                // in that order.
                long[] result = new long[2]; //2= total, free
                result[0] = stats.getBlockCount() * blockSize;
                result[1] = stats.getAvailableBlocks() * blockSize;

                AppLogger.debug("WidgetProvider03","FM","getStorageInfo() info[0] : "+result[0]);
                AppLogger.debug("WidgetProvider03","FM","getStorageInfo() info[1] : "+result[1]);

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // null means either a null path or a StatFs failure.
        return null;
    }

    public static void updateWidgetDisplay(Context context, AppWidgetManager appWidgetManager, int widgetID){
        try{
            AppLogger.verbose("WidgetProvider03","FM","widgetDisplay()");
            NumberFormat nf = NumberFormat.getNumberInstance();
            DateFormat localTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

            // The explicit component targets the FileManager activity, and the extra
            // fromReach=WIDGET marks the launch as coming from the widget.
            Intent fileManagerIntent = new Intent();
            fileManagerIntent.putExtra("fromReach", "WIDGET");
            fileManagerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            fileManagerIntent.setComponent(new ComponentName("com.tordaro.SmartFileManager","com.tordaro.SmartFileManager.FileManager"));

            PendingIntent pendingIntent = null;
            // API 31 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
            // there. Older versions use FLAG_UPDATE_CURRENT so an existing PendingIntent with
            // request code 0 gets the current extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, fileManagerIntent, PendingIntent.FLAG_IMMUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, fileManagerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            RemoteViews windowPhone = new RemoteViews(context.getPackageName(), R.layout.widget_layout03);
            ComponentName thisWidget = new ComponentName(context, WidgetProvider03.class);
            // The root layout and all eight text views share one tap action, so a tap anywhere on
            // the widget opens the file manager.
            windowPhone.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_03, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_04, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_05, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_06, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_07, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_08, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_09, pendingIntent);
            windowPhone.setOnClickPendingIntent(R.id.widget_textview_10, pendingIntent);

            // These stay empty strings, and are shown as blank, whenever their size cannot be read
            // or formatted.
            String MBData="", MBDataFree="", MBSDCard="", MBSDCardFree="";
            try {
                MBData = com.tordaro.SmartFileManager.fileutils.FileUtils.formatFileSize(context, getDataTotalBytes());
            }catch(NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                MBDataFree = com.tordaro.SmartFileManager.fileutils.FileUtils.formatFileSize(context, getAvailableDataBytes());
            }catch(NumberFormatException e) {
                e.printStackTrace();
            }
            try{
                // When storage is not mounted this is null, and indexing it throws a
                // NullPointerException. The catch below takes it, so both external texts stay
                // empty.
                long[] externalStorage = getExternalStorageInfo2(context);
                long total = externalStorage[0];
                long avail = externalStorage[1];
                MBSDCard = com.tordaro.SmartFileManager.fileutils.FileUtils.formatFileSize(context, total);
                MBSDCardFree = com.tordaro.SmartFileManager.fileutils.FileUtils.formatFileSize(context, avail);
            }catch(Exception ee) {
                ee.printStackTrace();
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Both colours default to white until one is saved. color2 tints the odd-numbered
            // title views, and color3 tints the even-numbered value views.
            int widget_color_value2 = prefs.getInt("PREFERENCE_WIDGET_COLOR2",Color.WHITE);
            int widget_color_value3 = prefs.getInt("PREFERENCE_WIDGET_COLOR3",Color.WHITE);
            AppLogger.debug("WidgetProvider03","FM","WidgetColor color2 : "+widget_color_value2);
            AppLogger.debug("WidgetProvider03","FM","WidgetColor color3 : "+widget_color_value3);
            windowPhone.setTextColor(R.id.widget_textview_03, widget_color_value2);//title
            windowPhone.setTextColor(R.id.widget_textview_05, widget_color_value2);//title
            windowPhone.setTextColor(R.id.widget_textview_07, widget_color_value2);//title
            windowPhone.setTextColor(R.id.widget_textview_09, widget_color_value2);//title

            windowPhone.setTextColor(R.id.widget_textview_04, widget_color_value3);//content
            windowPhone.setTextColor(R.id.widget_textview_06, widget_color_value3);//content
            windowPhone.setTextColor(R.id.widget_textview_08, widget_color_value3);//content
            windowPhone.setTextColor(R.id.widget_textview_10, widget_color_value3);//content


            // Views 04, 06, 08 and 10 receive data total, data free, external total and external
            // free, in that order.
            windowPhone.setTextViewText(R.id.widget_textview_04, MBData);
            windowPhone.setTextViewText(R.id.widget_textview_06, MBDataFree);
            windowPhone.setTextViewText(R.id.widget_textview_08, MBSDCard);
            windowPhone.setTextViewText(R.id.widget_textview_10, MBSDCardFree);
            // Updating by ComponentName applies these views to every placed instance of this
            // provider at once.
            appWidgetManager.updateAppWidget(thisWidget, windowPhone);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) 
    {
        // Enter relevant functionality for when the last widget is disabled
        AppLogger.debug("WidgetProvider03","FM","onDisabled()");
    }

    @Override
    public void onEnabled(Context context) 
    {
        // Enter relevant functionality for when the first widget is created
        AppLogger.debug("WidgetProvider03","FM","onEnabled()");
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        /***
         * Update the widgets whose ids are given in the broadcast extras
         */
        try {
            WidgetProvider03.appContext = context;
            AppLogger.verbose("WidgetProvider03","FM","onReceive() - action : "+intent.getAction());
            Bundle extras = intent.getExtras();
            AppLogger.verbose("WidgetProvider03","FM","onReceive() - extras : "+extras);
            // Any broadcast with a non-empty EXTRA_APPWIDGET_IDS array reaches onUpdate; a
            // broadcast without extras or ids does nothing.
            if(extras!=null) 
            {
                int[] widget_ids=extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (widget_ids != null && widget_ids.length > 0) 
                {
                	AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
                    onUpdate(context, appWidgetManager, widget_ids);
            	}
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Refresh every widget of this provider with the current storage sizes
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        AppLogger.debug("WidgetProvider03","FM","onUpdate()");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The appWidgetIds argument only triggers the refresh; the loop below re-queries every id
        // registered for this class.
        WidgetProvider03.appContext = context;
        
        try{
        	int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            // updateWidgetDisplay redraws all instances on each call, so with three widgets
            // placed, each one is redrawn three times per update.
            for (int i = 0; i < allWidgetIds.length; i++) {
                updateWidgetDisplay(context, appWidgetManager, allWidgetIds[i]);
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        SharedPreferences widgetSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
