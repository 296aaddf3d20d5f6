/*
 * Builds the home-screen widget's contents from the bookmarked directories. It reads the bookmarks
 * from BookmarksProvider and fills up to six slots of a RemoteViews layout, each with a folder
 * icon, the bookmark name and a click intent that opens FileManager. onReceive takes widget ids
 * from any broadcast's extras and calls onUpdate. onUpdate fetches every id of this provider and
 * runs displayWidget for each one. Each displayWidget call rebuilds the whole view and pushes it
 * to the provider's ComponentName, so all widget instances get the same content.
 */
package com.tordaro.SmartFileManager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.FileManager;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.fileutils.FileUtils;

import logging.AppLogger;

import java.io.File;

public class WidgetProvider08 extends AppWidgetProvider
{
	SharedPreferences preferences;

	/**
	 * Set to the latest context by both onUpdate and onReceive.
	 */
	static Context appContext;
	
	/**
	 * Asks for the columns in the order _id, name, path, with no selection or sort order, so
	 * callers read the name at index 1 and the path at index 2.
	 */
	private static Cursor queryFavoriteDirs(Context context)
	{
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		cursor = cr.query(BookmarksProvider.CONTENT_URI, 
						new String[] { "_id", 
										"name", 
										"path" }, 
						null, null, null);
		
		return cursor;
	}
	
	/**
	 * Returns one row per bookmark as [name, path], in cursor order. An empty cursor gives a
	 * zero-length array, because isAfterLast is already true after the failed moveToFirst. If the
	 * query returns null, the NPE is caught and null is returned.
	 */
	public static String[][] getFavoriteDirList2(Context context)
	{
		AppLogger.debug("WidgetProvider08", "FM", "getFavoriteDirList()");
		Cursor c = null;
		String[][] arrayData = null;
		try
		{
			c = queryFavoriteDirs(context);
			c.moveToFirst();
			arrayData = new String[c.getCount()][2];
			int i = 0;
			while (!c.isAfterLast())
			{
				String dirName = c.getString(1);
				String dirPath = c.getString(2);
				arrayData[i][0] = dirName;
				arrayData[i][1] = dirPath;
				AppLogger.debug("WidgetProvider08", "FM", "dirName : " + dirName);
				AppLogger.debug("WidgetProvider08", "FM", "dirPath : " + dirPath);
				c.moveToNext();
				++i;
			}
			c.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return arrayData;			
	}	
	
	public static void displayWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		AppLogger.debug("WidgetProvider08", "FM", "widgetDisplay()");

		// Only NullPointerException is caught here, such as a null bookmark array. Any other
		// exception propagates to the catch in onUpdate, and in either case no widget update is
		// sent.
		try
		{
			Intent intent = new Intent(context, FileManager.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// This default intent opens FileManager tagged with INTENT_KIND, and serves the
			// background and any slot left without a bookmark.
			intent.putExtra("INTENT_KIND", "HOME_WIDGET_08");
			// From Android S on, a PendingIntent must state its mutability explicitly. Older
			// versions use FLAG_UPDATE_CURRENT so that the extras are refreshed.
			int flags = 
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
			// PendingIntent matching ignores extras, so request code 1008 keeps this intent apart
			// from the bookmark intents, which use request codes 0 to 5.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					1008, intent, flags);			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout08);			
			ComponentName thisWidget = new ComponentName(context, WidgetProvider08.class);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			int color2 = preferences.getInt("PREFERENCE_WIDGET_COLOR2", -1);
			AppLogger.debug("WidgetProvider08", "FM", "color2 : " + color2);
			    		
			// All six slots are first reset to the background image, empty text and the default
			// intent. Slots beyond the bookmark count stay blank but still open the app.
			views.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);
			
			views.setOnClickPendingIntent(R.id.widget_linear_01, pendingIntent);
			views.setImageViewResource(R.id.widget_icon_01, R.drawable.widget_rank_background);
			views.setTextViewText(R.id.widget_text_01, "");
			
			views.setOnClickPendingIntent(R.id.widget_linear_02, pendingIntent);
			views.setImageViewResource(R.id.widget_icon_02, R.drawable.widget_rank_background);
			views.setTextViewText(R.id.widget_text_02, "");			
			
			views.setOnClickPendingIntent(R.id.widget_linear_03, pendingIntent);
			views.setImageViewResource(R.id.widget_icon_03, R.drawable.widget_rank_background);
			views.setTextViewText(R.id.widget_text_03, "");			
	
			views.setOnClickPendingIntent(R.id.widget_linear_04, pendingIntent);
			views.setImageViewResource(R.id.widget_icon_04, R.drawable.widget_rank_background);
			views.setTextViewText(R.id.widget_text_04, "");			
			
			views.setOnClickPendingIntent(R.id.widget_linear_05, pendingIntent);
			views.setImageViewResource(R.id.widget_icon_05, R.drawable.widget_rank_background);
			views.setTextViewText(R.id.widget_text_05, "");
		    
			views.setOnClickPendingIntent(R.id.widget_linear_06, pendingIntent);
			views.setImageViewResource(R.id.widget_icon_06, R.drawable.widget_rank_background);
			views.setTextViewText(R.id.widget_text_06, "");			

			String[][] arrayJData0 = getFavoriteDirList2(context);
			String[] arrayJData05 = new String[arrayJData0.length];
			String[] arrayJData06 = new String[arrayJData0.length];

			for (int i = 0; i < arrayJData0.length; ++i)
			{
				arrayJData05[i] = arrayJData0[i][0];
				arrayJData06[i] = arrayJData0[i][1];
				AppLogger.debug("WidgetProvider08", "FM", "widgetDisplay() - arrayJData05[i] : " + arrayJData05[i]);
				AppLogger.debug("WidgetProvider08", "FM", "widgetDisplay() - arrayJData06[i] : " + arrayJData06[i]);

				// If parentDirectory throws, path keeps the raw bookmark path and dir stays null.
				String path = arrayJData06[i];
				File dir = null;
				try
				{
					dir = FileUtils.parentDirectory(new File(arrayJData06[i]));
					path = dir.getPath();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				AppLogger.debug("WidgetProvider08", "FM", "widgetDisplay() - dir : " + dir);
				AppLogger.debug("WidgetProvider08", "FM", "widgetDisplay() - path : " + path);
	
				// The target is set by package and class name, and the widget passes the directory
				// to open in DIR_PATH_FROM_WIDGET.
				Intent intent0 = new Intent();
				intent0.setClassName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager");
				intent0.putExtra("DIR_PATH_FROM_WIDGET", path);
				intent0.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				int flags0 = 
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
				// Request code i gives each slot its own PendingIntent. With a shared code,
				// FLAG_UPDATE_CURRENT would overwrite one slot's path with another's.
				PendingIntent pendingIntent0 = 
						PendingIntent.getActivity(context, i, intent0, flags0);

				// The folder bitmap is decoded and scaled to 50x50 again on every iteration.
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.folder01_55);
				Bitmap bm = Bitmap.createScaledBitmap(b, 50, 50, true);

				// Indices 0 to 5 map to slots 01 to 06. Index 6 and above fill nothing.
				if (i == 0)
				{
					views.setImageViewBitmap(R.id.widget_icon_01, bm);
					views.setTextViewText(R.id.widget_text_01, "" + arrayJData05[i]);
					views.setOnClickPendingIntent(R.id.widget_linear_01, pendingIntent0);
				}

				if (i == 1)
				{
					views.setImageViewBitmap(R.id.widget_icon_02, bm);
					views.setTextViewText(R.id.widget_text_02, "" + arrayJData05[i]);
					views.setOnClickPendingIntent(R.id.widget_linear_02, pendingIntent0);
				}

				if (i == 2)
				{				
					views.setImageViewBitmap(R.id.widget_icon_03, bm);
					views.setTextViewText(R.id.widget_text_03, "" + arrayJData05[i]);
					views.setOnClickPendingIntent(R.id.widget_linear_03, pendingIntent0);
				}

				if (i == 3)
				{				
					views.setImageViewBitmap(R.id.widget_icon_04, bm);
					views.setTextViewText(R.id.widget_text_04, "" + arrayJData05[i]);
					views.setOnClickPendingIntent(R.id.widget_linear_04, pendingIntent0);
				}
				
				if (i == 4)
				{
					views.setImageViewBitmap(R.id.widget_icon_05, bm);
					views.setTextViewText(R.id.widget_text_05, "" + arrayJData05[i]);
					views.setOnClickPendingIntent(R.id.widget_linear_05, pendingIntent0);
				}

				if (i == 5)
				{
					views.setImageViewBitmap(R.id.widget_icon_06, bm);
					views.setTextViewText(R.id.widget_text_06, "" + arrayJData05[i]);
					views.setOnClickPendingIntent(R.id.widget_linear_06, pendingIntent0);
				}
				arrayJData05[i] = "";
				arrayJData06[i] = "";

				// The loop stops after index 6. With ten bookmarks, for example, indices 0 to 6
				// run, slots 01 to 06 are filled, and the seventh pass only clears its entries.
				if (i == 6)
					break;

			}
			// The update goes through the ComponentName, so every instance of this widget receives
			// the same views.
			appWidgetManager.updateAppWidget(thisWidget, views);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		AppLogger.debug("WidgetProvider08", "FM", "onUpdate()");
		// The base AppWidgetProvider.onUpdate is called before the widgets are rebuilt.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		appContext = context;
		try
		{
			ComponentName provider = 
					new ComponentName(context, this.getClass());
			// The incoming ids are replaced by every id registered for this provider, so the ids
			// passed in only trigger the refresh.
			appWidgetIds = appWidgetManager.getAppWidgetIds(provider);   
			
			// Each pass rebuilds and pushes the full view. Three placed widgets cause three
			// identical rebuilds.
			for (int i = 0; i < appWidgetIds.length; i++)
			{
				displayWidget(context, appWidgetManager, appWidgetIds[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences favorites = PreferenceManager.getDefaultSharedPreferences(context);
		
	}
	
	@Override
	public void onEnabled(Context context)
	{
		// Only logs.
		AppLogger.debug("WidgetProvider08", "FM", "onEnabled()");
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any broadcast whose extras carry a non-empty EXTRA_APPWIDGET_IDS array triggers
		// onUpdate, whatever its action. super.onReceive is not called, so the base class does not
		// dispatch to onEnabled, onDisabled or onUpdate here.
		try
		{
			appContext = context;
			AppLogger.info("WidgetProvider08", "FM", "onReceive() - action : " + intent.getAction());

            BaseBundle extras = intent.getExtras();
            AppLogger.info("WidgetProvider08", "FM", "onReceive() - extras : " + extras);
            
            if (extras != null) 
            {
            	// A broadcast without this key, or with an empty array, does nothing apart from
            	// logging.
            	int [] ids = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids != null && ids.length > 0)
                {
                    onUpdate(context, AppWidgetManager.getInstance(context), ids);
                }
            }
		}			
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDisabled(Context context)
	{
		// Only logs.
		AppLogger.debug("WidgetProvider08", "FM", "onDisabled()");
	}
}
