/*
 * Builds the home-screen widget that shows total and free space, in whole megabytes, for internal
 * data storage and external storage, and keeps it refreshed. Widget broadcasts arrive at
 * onReceive, which routes them to the lifecycle callbacks. onUpdate stores the AppWidgetManager in
 * a static field, hands the widget ids to WidgetUpdateService02 and sets a repeating alarm that
 * starts that service. The service then calls updateWidgetViews, which reads storage statistics
 * and color preferences and pushes a fresh RemoteViews to every widget of this provider.
 */
package com.tordaro.SmartFileManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider02 extends AppWidgetProvider {
	/**
	 * Shared between the broadcast callbacks and the static refresh path. It is set only in
	 * onUpdate, so updateWidgetViews relies on onUpdate having run earlier in the same process.
	 */
	private static AppWidgetManager widgetManager;

	/**
	 * Rebuilds the whole view on each call and replaces it on all instances of this provider at
	 * once. A NullPointerException anywhere inside is caught and printed, and the call then
	 * returns without pushing a view.
	 */
	public static void updateWidgetViews(Context context) {
		try {
			AppLog.debug("SmartFileManager", "xmlViewParser()");
			
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
			
			// Explicit component intent for the FileManager activity, carrying the extra fromReach
			// set to WIDGET.
			Intent reachFileManager = new Intent();
			reachFileManager.putExtra("fromReach", "WIDGET");
			reachFileManager.addCategory("android.intent.category.BROWSABLE");
			reachFileManager.setComponent(new ComponentName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager"));
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes
			// and swaps in this intent's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, reachFileManager, PendingIntent.FLAG_UPDATE_CURRENT);
			
			RemoteViews widgetLayoutView = new RemoteViews(context.getPackageName(), R.layout.widget_layout02);
			ComponentName componentName = new ComponentName(context, WidgetProvider02.class);
			
			
			
			// All eight text views open the same activity, so a tap anywhere on the text launches
			// it.
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_03, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_04, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_05, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_06, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_07, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_08, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_09, pendingIntent);
			widgetLayoutView.setOnClickPendingIntent(R.id.widget_textview_10, pendingIntent);
			
			// Sizes below are in megabytes
			long blockCount = -1;
			long blockSize = -1;
			long dataTotalSize = 0;
			try{
				File root = Environment.getDataDirectory(); 
				if (root!= null) {
					StatFs sf = new StatFs(root.getPath());
					blockCount= sf.getBlockCount();
					blockSize = sf.getBlockSize();
	        	}
				// Bytes are block size times block count, then divided by 1024 twice with the
				// remainder dropped. For example, 4096-byte blocks times 3,000,000 blocks is
				// 12,288,000,000 bytes, which gives 11718 M.
				dataTotalSize = blockSize * blockCount/1024/1024;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			// Resetting to -1 before each query means a skipped query yields (-1)×(-1)/1024/1024 =
			// 0, rather than reusing the previous block count.
			blockCount = -1;
			blockSize = -1;
			long dataFreeSize = 0;
			try{
				File root = Environment.getDataDirectory(); 
				if (root != null) {
					StatFs sf = new StatFs(root.getPath());
					// The free figure uses available blocks instead of the total block count.
					blockCount = sf.getAvailableBlocks();
					blockSize = sf.getBlockSize();
				}
				dataFreeSize = blockSize * blockCount / 1024 / 1024;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			blockCount = -1;
			blockSize = -1;
			long sdcardTotalSize = 0;
			try {
				// When external storage is not mounted, the -1 values give 0 M instead of an
				// error.
				if (isExternalStorageMounted()) {
					File root = getExternalStorageDirectory();
					if (root != null) {
						StatFs sf = new StatFs(root.getPath());
						blockCount = sf.getBlockCount();
						blockSize = sf.getBlockSize();
					}
				}
				 sdcardTotalSize = blockSize * blockCount / 1024 / 1024;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			blockCount = -1;
			blockSize = -1;
			long sdcardFreeSize = 0;
			try {
				if (isExternalStorageMounted()) {
					File root = getExternalStorageDirectory();
					if (root != null) {
						StatFs sf = new StatFs(root.getPath());
						blockSize = sf.getBlockSize();
						blockCount = sf.getAvailableBlocks();
					}
				}
				sdcardFreeSize = blockSize * blockCount / 1024 / 1024;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Colors are stored as ARGB ints in the default preferences and fall back to white.
			// color2 goes to the odd-numbered views, whose text comes from the layout, and color3
			// goes to the even-numbered views that receive the sizes.
			int color2 = prefs.getInt("PREFERENCE_WIDGET_COLOR2", Color.WHITE);
			int color3 = prefs.getInt("PREFERENCE_WIDGET_COLOR3", Color.WHITE);
			
			AppLog.debugWithClass("WidgetProvider02", "SmartFileManager", "color2 : " + color2);
			AppLog.debugWithClass("WidgetProvider02", "SmartFileManager", "color3 : " + color3);
			widgetLayoutView.setTextColor(R.id.widget_textview_03, color2);
			widgetLayoutView.setTextColor(R.id.widget_textview_05, color2);
			widgetLayoutView.setTextColor(R.id.widget_textview_07, color2);
			widgetLayoutView.setTextColor(R.id.widget_textview_09, color2);
			widgetLayoutView.setTextColor(R.id.widget_textview_04, color3);
			widgetLayoutView.setTextColor(R.id.widget_textview_06, color3);
			widgetLayoutView.setTextColor(R.id.widget_textview_08, color3);
			widgetLayoutView.setTextColor(R.id.widget_textview_10, color3);
			
			// NumberFormat applies locale grouping, so 11718 shows as 11,718M in an English
			// locale.
			widgetLayoutView.setTextViewText(R.id.widget_textview_04, numberFormat.format(dataTotalSize) + "M");
			widgetLayoutView.setTextViewText(R.id.widget_textview_06, numberFormat.format(dataFreeSize) + "M");
			widgetLayoutView.setTextViewText(R.id.widget_textview_08, numberFormat.format(sdcardTotalSize) + "M");
			widgetLayoutView.setTextViewText(R.id.widget_textview_10, numberFormat.format(sdcardFreeSize) + "M");
			// widgetManager is non-null only after onUpdate has stored it.
			widgetManager.updateAppWidget(componentName, widgetLayoutView);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares against the literal value of Environment.MEDIA_MOUNTED, so read-only media count as
	 * not mounted.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Repeats the mount check, so callers get null rather than the path of unmounted storage.
	 */
	private static File getExternalStorageDirectory() {
		if (isExternalStorageMounted())
			return Environment.getExternalStorageDirectory();
		else
			return null;
	}
	
	/**
	 * Leaves the FileManager activity component in the enabled state when the last widget is
	 * removed, with the same setting as onEnabled.
	 */
	@Override
	public void onDisabled(Context context) {
		AppLog.debugWithClass("WidgetProvider02", "SmartFileManager", "AppWidgetProvider onDisabled");
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Sets the FileManager activity component to enabled when the first widget appears;
	 * DONT_KILL_APP keeps the running process alive through the change.
	 */
	@Override
	public void onEnabled(Context context) {
		AppLog.debugWithClass("WidgetProvider02", "SmartFileManager", "AppWidgetProvider onEnabled");
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Dispatches the standard widget broadcasts to the matching callbacks here and handles the
	 * custom CLICK_RELOAD action. Any other action falls through to the base class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug("SmartFileManager", "onReceive()");
	    String action = intent.getAction();
		// CLICK_RELOAD shows a toast and rebuilds the views at once instead of waiting for the
		// alarm.
		if(action.equals("CLICK_RELOAD")){
			AppLog.debug("SmartFileManager", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			updateWidgetViews(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppLog.debug("SmartFileManager", "ACTION_APPWIDGET_UPDATE");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                // An update without widget ids is ignored, so this path never passes an empty
                // array to onUpdate.
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }
            }

        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            AppLog.debug("SmartFileManager", "ACTION_APPWIDGET_DELETED");
            Bundle extras = intent.getExtras();
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // INVALID_APPWIDGET_ID is the default when the extra is absent, so a delete broadcast
            // without an id is dropped.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }

        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            AppLog.debug("SmartFileManager", "ACTION_APPWIDGET_ENABLED");
            this.onEnabled(context);

        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            AppLog.debug("SmartFileManager", "ACTION_APPWIDGET_DISABLED");
            this.onDisabled(context);
        } else {
        	super.onReceive(context, intent);
        }
	}
	
	/**
	 * Starts the refresh cycle: it records the manager and ids, then schedules
	 * WidgetUpdateService02 to run now and then at the interval set in preferences.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager widgeManager, int[] appwidgetIds) {
		AppLog.debugWithClass("WidgetProvider02", "SmartFileManager", "onUpdate()");
		super.onUpdate(context, widgeManager, appwidgetIds);
		AppLog.debug("SmartFileManager", "onUpdate");
		
		// Null ids fall back to every id bound to this provider.
		if (appwidgetIds == null) {
			appwidgetIds = widgeManager.getAppWidgetIds(new ComponentName(context, WidgetProvider02.class));
		}
		if (appwidgetIds == null) {
			AppLog.debug("SmartFileManager", "onUpdate appwidgetIds is null");
			return;
		}
		
		// Stored for the static updateWidgetViews, which has no manager of its own.
		WidgetProvider02.widgetManager = widgeManager;
		
		// Must come before the alarm, so the service's static context is set before its first
		// start.
		WidgetUpdateService02.setUpdateParams(context, appwidgetIds);
		
		AppLog.debug("SmartFileManager", "StartUpdate()");
		Intent intent = new Intent(context, WidgetUpdateService02.class);
		// Request code 0 with flags 0 returns the same PendingIntent on each call, so setRepeating
		// below replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		if (pendingIntent == null) {
			AppLog.debug("SmartFileManager", "pendingIntent is null");
		} else {
			AppLog.debug("SmartFileManager", "pendingIntent is not null");
		}
		
		// Repeat the widget refresh at the interval chosen in preferences
		Calendar cal = Calendar.getInstance();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The interval is a string of milliseconds, and the default of 600000 is ten minutes. A
		// value that is not a whole number makes parseInt throw NumberFormatException.
		String preferenceWidgetRefreshTime = PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		AppLog.debug("SmartFileManager", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);
		int alramUpdaTime = Integer.parseInt(preferenceWidgetRefreshTime);
		// RTC uses wall-clock time and does not wake a sleeping device. The first run is due
		// immediately, at the current time.
		alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), alramUpdaTime, pendingIntent);
	}
}
