/*
 * Shows total and free space for the internal data partition and for the first removable external
 * volume in a home-screen widget. Any broadcast reaching onReceive that carries widget ids goes to
 * onUpdate, which calls widgetDisplay once per id. widgetDisplay reads sizes through the StatFs
 * helpers and formats them. It then fills a RemoteViews with the text, colours from the default
 * shared preferences and a click PendingIntent that opens MainActivity. Finally it pushes the
 * views to every instance of this provider through its component name.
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
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;

import unnamed.ExceptionMessages;

public class WidgetProviderStorage extends AppWidgetProvider
{
	private static final String LOG_TAG1 = "WidgetProvider03";
	private static final String LOG_TAG2 = "FM";

	/**
	 * Returns {total, free} in bytes for the first non-null app-specific external directory that
	 * lies on removable storage. getExternalFilesDirs gives one entry per volume and null for
	 * unavailable ones. The result is {0, 0} when no such volume exists or any call throws.
	 */
	public static long[] getExternalSdCardStorageInfo(Context context)
	{
		try
		{
			File[] externalFilesDirs = context.getExternalFilesDirs(null);
			for (File file : externalFilesDirs) {
				if (file != null) {
					// An IllegalArgumentException thrown here for a path that is not on a storage
					// device is caught below, which ends the search with {0, 0}.
					if (Environment.isExternalStorageRemovable(file)) {
						long[] storage = getStorageInfo(file);
						return storage;
					}
				}
			}
		} catch (Exception e) {
			Logger.e( LOG_TAG1, LOG_TAG2, ExceptionMessages.format("getExternalSdCardStorageInfo() - Error: ", e) );
		}
		return new long[]{0, 0};
	}

	/**
	 * Free bytes are available blocks times block size, e.g. 1,000,000 × 4096 = 4,096,000,000. The
	 * method gives -1 if StatFs fails.
	 */
	public static long getInternalMemoryAvailableSize()
	{
		try {
			File path = Environment.getDataDirectory();
			if (path != null) {
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSizeLong();
				long availableBlocks = stat.getAvailableBlocksLong();
				return (availableBlocks * blockSize);
			}
		} catch (Exception e) {
			Logger.e( LOG_TAG1, LOG_TAG2, ExceptionMessages.format("getInternalMemoryAvailableSize() - Error: ", e) );
		}
		return -1;
	}

	/**
	 * Total bytes are the block count times the block size, computed like the free size above. The
	 * method gives -1 on failure.
	 */
	public static long getInternalMemorySize()
	{
		try {
			File path = Environment.getDataDirectory();
			if (path != null) {
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSizeLong();
				long totalBlocks = stat.getBlockCountLong();
				return (totalBlocks * blockSize);
			}
		} catch (Exception e) {
			Logger.e( LOG_TAG1, LOG_TAG2, ExceptionMessages.format("getInternalMemorySize() - Error: ", e) );
		}
		return -1;
	}

	private static long[] getStorageInfo(File file)
	{
		if( file != null ) {
			try {
				StatFs statFs = new StatFs( file.getAbsolutePath() );
				long blockSize = statFs.getBlockSizeLong();
				// The order of the array is total first and free second, and widgetDisplay reads
				// it in that order.
				return new long[]{statFs.getBlockCountLong() * blockSize, statFs.getAvailableBlocksLong() * blockSize};
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.format("getStorageInfo() - Error: ", e) );
			}
		}
		return new long[]{0, 0};
	}

	public static void widgetDisplay( Context context, AppWidgetManager appWidgetManager, int appWidgetId )
	{
		try
		{
			String total1 = FileUtils.formatSize( context, getInternalMemorySize() );
			String free1  = FileUtils.formatSize( context, getInternalMemoryAvailableSize() );
			// These stay empty if reading the external volume throws. With no removable volume
			// they become the formatted zeros instead.
			String total2 = "";
			String free2  = "";
			try {
				long[] storageInfo = getExternalSdCardStorageInfo( context );
				// The helper never returns null, so this branch always runs when no exception
				// occurs.
				if( storageInfo != null ) {
					long сardSize = storageInfo[0];
					long freeCardSize = storageInfo[ 1];
					total2 = FileUtils.formatSize(context, сardSize );
					free2  = FileUtils.formatSize(context, freeCardSize );
				}
			} catch( Exception e ) {
				Logger.e( LOG_TAG1, LOG_TAG2, "widgetDisplay() - Error getting external storage info: " + e);
			}

			RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.widget_layout_storage );
			ComponentName widget = new ComponentName( context, WidgetProviderStorage.class );

			Intent activityIntent = new Intent( context, MainActivity.class );
			activityIntent.putExtra("fromReach","WIDGET" );
			activityIntent.addCategory( Intent.CATEGORY_BROWSABLE );

			int intentFlags;
			// From Android 12 every PendingIntent must state its mutability, so FLAG_MUTABLE is
			// used there. Older versions use FLAG_UPDATE_CURRENT.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
				intentFlags = PendingIntent.FLAG_MUTABLE;
			} else {
				intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			// With request code 0 and an equal intent, each refresh resolves to the same
			// PendingIntent.
			PendingIntent pi = PendingIntent.getActivity( context, 0, activityIntent, intentFlags );

			// The root layout and every text view get the same intent, so a tap anywhere in the
			// widget opens the app.
			views.setOnClickPendingIntent( R.id.LinearLayout01,     pi );
			views.setOnClickPendingIntent( R.id.widget_textview_03, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_04, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_05, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_06, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_07, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_08, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_09, pi );
			views.setOnClickPendingIntent( R.id.widget_textview_10, pi );

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );

			// Both colours default to white when the preference is unset. Colour 2 goes to the
			// odd-numbered views and colour 3 to the even-numbered views that receive the sizes.
			int FontColor2 = pref.getInt( "PREFERENCE_WIDGET_COLOR2", Color.WHITE );
			int FontColor3 = pref.getInt( "PREFERENCE_WIDGET_COLOR3", Color.WHITE );

			views.setTextColor( R.id.widget_textview_03, FontColor2 );
			views.setTextColor( R.id.widget_textview_05, FontColor2 );
			views.setTextColor( R.id.widget_textview_07, FontColor2 );
			views.setTextColor( R.id.widget_textview_09, FontColor2 );
			views.setTextColor( R.id.widget_textview_04, FontColor3 );
			views.setTextColor( R.id.widget_textview_06, FontColor3 );
			views.setTextColor( R.id.widget_textview_08, FontColor3 );
			views.setTextColor( R.id.widget_textview_10, FontColor3 );

			views.setTextViewText( R.id.widget_textview_04, total1 );
			views.setTextViewText( R.id.widget_textview_06, free1 );
			views.setTextViewText( R.id.widget_textview_08, total2 );
			views.setTextViewText( R.id.widget_textview_10, free2 );

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget( widget, views );
		} catch (NullPointerException e) {
			// Only NullPointerException is caught here. Other runtime exceptions reach the caller,
			// and through onReceive they are logged there.
			Logger.e( LOG_TAG1, LOG_TAG2, "widgetDisplay() - NullPointerException: " + e);
		}
	}
	@Override
	public void onDisabled( Context context )
	{
		Logger.d( LOG_TAG1, LOG_TAG2, "onDisabled()");
	}
	@Override
	public void onEnabled( Context context )
	{
		Logger.d( LOG_TAG1, LOG_TAG2, "onEnabled()");
	}

	/**
	 * Runs on any broadcast action as long as its extras hold a non-empty EXTRA_APPWIDGET_IDS
	 * array. Those ids are refreshed through onUpdate, and any exception is logged rather than
	 * rethrown.
	 */
	@Override
	public void onReceive( Context context, Intent intent )
	{
		try {
			Logger.d( LOG_TAG1, LOG_TAG2, "onReceive() - action : " + intent.getAction() );
			BaseBundle extras = intent.getExtras();
			Logger.d( LOG_TAG1, LOG_TAG2, "onReceive() - extras : " + extras);
			if( extras != null ) {
				int[] allWidgetIds = extras.getIntArray( AppWidgetManager.EXTRA_APPWIDGET_IDS );
				if( allWidgetIds != null && allWidgetIds.length > 0) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
					onUpdate( context, appWidgetManager, allWidgetIds );
				}
			}
		} catch( Exception e ) {
			Logger.e( LOG_TAG1, LOG_TAG2, e );
		}
	}
	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds )
	{
		super.onUpdate( context, appWidgetManager, allWidgetIds );
		for( int appWidgetId : allWidgetIds ) {
			widgetDisplay(context, appWidgetManager, appWidgetId);
		}
	}
}
