/*
 * Builds and pushes a home-screen widget showing total and free space for the internal data
 * partition and for external storage, and keeps it refreshed. onUpdate stores the AppWidgetManager
 * in a static field, passes the widget ids to WidgetUpdateService01 and sets a repeating alarm
 * that starts that service at the interval saved in preferences. refreshWidget measures storage
 * with StatFs, colors the text from the two preferences written by the color dialogs and sends the
 * views through the stored manager. onReceive routes broadcasts, including a custom CLICK_RELOAD
 * action, to these methods.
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

public class WidgetProvider01 extends AppWidgetProvider {

	/**
	 * Null until onUpdate runs; refreshWidget depends on it, so onUpdate must have run in this
	 * process before a refresh can reach the widget.
	 */
	private static AppWidgetManager appWidgetManager = null;
	
	/**
	 * Rebuilds the whole RemoteViews on each call and sends it to the provider's ComponentName, so
	 * every placed instance of this widget gets the same content at once.
	 */
	public static void refreshWidget(Context context) {
		try {
			AppLog.log("SmartFileManager", "xmlViewParser()");
			NumberFormat nf = NumberFormat.getNumberInstance();
			SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
	        // Explicit intent for the FileManager activity, tagged with fromReach=WIDGET;
	        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its
	        // extras.
	        Intent intent = new Intent();
	        intent.putExtra("fromReach", "WIDGET");
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        intent.setComponent( new ComponentName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager"));
	        PendingIntent pendingIt0 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
			RemoteViews updateViews2 = new RemoteViews(context.getPackageName(), R.layout.widget_layout01);
			ComponentName thisWidget = new ComponentName(context, WidgetProvider01.class);

	        // All eight text views share one click target, so tapping any label or value on the
	        // widget opens FileManager.
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_03, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_04, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_05, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_06, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_07, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_08, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_09, pendingIt0);
	        updateViews2.setOnClickPendingIntent(R.id.widget_textview_10, pendingIt0);

			// -1 means not measured; integer division truncates toward zero, so -1 becomes 0 MB
			// and an unreadable volume shows as 0M.
			long SdTotalSize = -1; // 전체용량
			long SdTotalSizeMB = 0;
	        long SdFreeSize = -1; // 남은용량
			long SdFreeSizeMB = 0;
			
			try {
		        File path = Environment.getDataDirectory(); 
		        if (path != null) {
			        StatFs stats = new StatFs(path.getPath()); 
			        // Both factors are widened to long before multiplying: 4096-byte blocks times
			        // 1,000,000 blocks is 4,096,000,000, beyond the int maximum of about 2.1
			        // billion.
			        SdTotalSize = (long)stats.getBlockSize() * (long)stats.getBlockCount();
		        }
		        // Two divisions by 1024 give whole mebibytes and drop the remainder, so
		        // 4,096,000,000 bytes becomes 3906, later formatted with the default locale's
		        // digit grouping.
		        SdTotalSizeMB = (SdTotalSize / 1024/ 1024);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			try {
		        File path = Environment.getDataDirectory(); 
		        if (path != null) {
			        StatFs stats = new StatFs(path.getPath()); 
					// getAvailableBlocks counts only blocks open to ordinary apps, so this free
					// figure leaves out space the file system reserves.
					SdFreeSize = (long)stats.getBlockSize() * (long)stats.getAvailableBlocks();
		        }
		        SdFreeSizeMB = (SdFreeSize / 1024/ 1024);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// 전체용량, 남은용량 구하기
			long externalTotalSize = -1;
			long externalTotalSizeMB = 0;

			try
			{
				// External storage is measured only in the MEDIA_MOUNTED state; otherwise the
				// total stays -1 and is shown as 0M.
				if ( isExternalStorageMounted() )
				{
					// The helper checks the mount state again, so a volume unmounted between the
					// two checks yields null and StatFs is skipped.
					File path = getExternalStorageDirectoryOrNull();
					if (path != null)
					{
						StatFs stats = new StatFs(path.getPath());
						externalTotalSize = ((long)stats.getBlockSize() * (long)stats.getBlockCount());
					}
				}
				
	    		externalTotalSizeMB = (externalTotalSize / 1024/ 1024);
			}
			catch ( NumberFormatException e )
			{
				e.printStackTrace();
			}

	        long externalFreeSize = -1;
	        long externalFreeSizeMB = 0;
			try
			{
				if ( isExternalStorageMounted() )
				{
					File path = getExternalStorageDirectoryOrNull();
					if (path != null)
					{
						StatFs stats = new StatFs(path.getPath());
						externalFreeSize = ((long)stats.getBlockSize() * (long)stats.getAvailableBlocks());
        			 }
				}
				
				externalFreeSizeMB = (externalFreeSize / 1024/ 1024);
			}
			catch ( NumberFormatException e )
			{
				e.printStackTrace();
			}
			
			// Each value is an ARGB int from one of the color dialogs and defaults to white if
			// that dialog has never saved a choice.
			SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(context);
			int wColor002 = prefs.getInt("PREFERENCE_WIDGET_COLOR2", Color.WHITE);
			int wColor003 = prefs.getInt("PREFERENCE_WIDGET_COLOR3", Color.WHITE);
			AppLog.logFrom("WidgetProvider01", "SmartFileManager", "color2 : " + wColor002);
			AppLog.logFrom("WidgetProvider01", "SmartFileManager", "color3 : " + wColor003);

	        // COLOR2 tints the odd-numbered views, whose text this method never sets, and COLOR3
	        // below tints the even-numbered views that receive the four sizes.
	        updateViews2.setTextColor(R.id.widget_textview_03, wColor002);
	        updateViews2.setTextColor(R.id.widget_textview_05, wColor002);
	        updateViews2.setTextColor(R.id.widget_textview_07, wColor002);
	        updateViews2.setTextColor(R.id.widget_textview_09, wColor002);

	        updateViews2.setTextColor(R.id.widget_textview_04, wColor003);
	        updateViews2.setTextColor(R.id.widget_textview_06, wColor003);
	        updateViews2.setTextColor(R.id.widget_textview_08, wColor003);
	        updateViews2.setTextColor(R.id.widget_textview_10, wColor003);
	        
	        // Views 04 and 06 get internal total and free space, and views 08 and 10 get external
	        // total and free space.
	        updateViews2.setTextViewText(R.id.widget_textview_04, nf.format(SdTotalSizeMB) + "M");
	        updateViews2.setTextViewText(R.id.widget_textview_06, nf.format(SdFreeSizeMB) + "M");
	        updateViews2.setTextViewText(R.id.widget_textview_08, nf.format(externalTotalSizeMB) + "M");
	        updateViews2.setTextViewText(R.id.widget_textview_10, nf.format(externalFreeSizeMB) + "M");
	        //동시에 업데이트
	        appWidgetManager.updateAppWidget(thisWidget, updateViews2);
		} catch (NullPointerException e) {
			// Reached when refreshWidget runs before onUpdate has stored the manager; the widget
			// then keeps its previous content.
			e.printStackTrace();
		}
	}
	/**
	 * Only the exact MEDIA_MOUNTED state counts, so read-only or missing storage returns false.
	 */
	private static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

	 private static File getExternalStorageDirectoryOrNull()
	 {
        if ( isExternalStorageMounted() )
        {
            return Environment.getExternalStorageDirectory();
        }

        return null;
	 }

	@Override
	public void onDisabled(Context context) {
		AppLog.logFrom("WidgetProvider01", "SmartFileManager", "AppWidgetProvider onDisabled");
		// Enabling and disabling the widget both put FileManager in the enabled state;
		// DONT_KILL_APP keeps the app's process running during the change.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onEnabled(Context context) {
		AppLog.logFrom("WidgetProvider01", "SmartFileManager", "AppWidgetProvider onEnabled");
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	// 위젯 생성/업데이트시 업데이트
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.log("SmartFileManager", "onReceive()");
		String action = intent.getAction();
        // CLICK_RELOAD is a custom action: it shows a short toast and refreshes at once instead of
        // waiting for the alarm.
        if (action.equals("CLICK_RELOAD")) {
            AppLog.log("SmartFileManager", "ACTION_CLICK_RELOAD");
            Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
            refreshWidget(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppLog.log("SmartFileManager", "ACTION_APPWIDGET_UPDATE");
            Bundle bundle = intent.getExtras();
            // Update broadcasts without extras or with no ids are dropped, so onUpdate gets a
            // non-empty array from this path.
            if( bundle == null ) return;    
            int[] ids = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if( ids == null || ids.length == 0 ) return;    
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, ids);    
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            AppLog.log("SmartFileManager", "ACTION_APPWIDGET_DELETED");
            /**************************************
            * 기존에 설치된 위젯이 삭제 될 경우에 실행을 시킨다.   
            *********************************** */    
            Bundle bundle = intent.getExtras();
            // 0 is the default here, so a deletion broadcast without EXTRA_APPWIDGET_ID, or with
            // id 0, is ignored.
            int id  = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0 );    
            if( id == 0 ) return;   
            onDeleted(context, new int[]{ id });
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            AppLog.log("SmartFileManager", "ACTION_APPWIDGET_ENABLED");
           // app enable 
           onEnabled(context);    
       } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
           AppLog.log("SmartFileManager", "ACTION_APPWIDGET_DISABLED");
           /**************************************
           * 모든 위젯이 삭제될 경우에 실행된다.   
          *********************************** */    
          // app disable 
          onDisabled(context);   
       } else {        
           // Any other action, such as an options change, goes to AppWidgetProvider's own
           // dispatch.
           super.onReceive(context, intent);
       }
    }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		AppLog.logFrom("WidgetProvider01", "SmartFileManager", "onUpdate()");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		AppLog.log("SmartFileManager", "onUpdate");
		// When called with null ids, the ids of every placed instance of this provider are fetched
		// from the manager.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
					context, WidgetProvider01.class));
		}
		if (appWidgetIds == null) {
			AppLog.log("SmartFileManager", "onUpdate appwidgetIds is null");
			
			return;
		}
		
		// Saved here because refreshWidget takes no manager parameter; later refreshes reach the
		// widget only after this assignment.
		WidgetProvider01.appWidgetManager = appWidgetManager;
		WidgetUpdateService01.setUpdateParams(context, appWidgetIds);
		
		AppLog.log("SmartFileManager", "StartUpdate()");
		
		// Intent로 Service 호출
		Intent intent = new Intent(context, WidgetUpdateService01.class);
		// Request code 0 with no flags returns the existing matching PendingIntent, so repeated
		// onUpdate calls reuse one alarm target and setRepeating replaces the earlier alarm
		// instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		
		if(pendingIntent == null){
			AppLog.log("SmartFileManager", "pendingIntent is null");
		}
		else AppLog.log("SmartFileManager", "pendingIntent is not null");
		
		Calendar time = Calendar.getInstance();
		
		// Update 간격
		AlarmManager mgr01 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(context);
		// The interval is stored as a string of milliseconds; the default 600000 is ten minutes.
		String WIDGET_REFRESH_TIME = prefs.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		AppLog.log("SmartFileManager", "preferenceWidgetRefreshTime : " + WIDGET_REFRESH_TIME);
		// parseInt throws NumberFormatException for a non-numeric value, and nothing here catches
		// it. The alarm below fires first at the current time and then every REFRESH_TIME ms. RTC
		// does not wake a sleeping device, so an alarm due during sleep is delivered once the
		// device wakes.
		int REFRESH_TIME = Integer.parseInt(WIDGET_REFRESH_TIME);
		
		// Refresh Time 마다 AlarmManager 로 WidgetUpdateService01 을 실행.
		mgr01.setRepeating(AlarmManager.RTC, time.getTimeInMillis(), REFRESH_TIME, pendingIntent);
	}
}
