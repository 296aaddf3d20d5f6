/*
 * Shows up to six bookmarked folders from BookmarksProvider in a six-slot widget. onReceive
 * forwards any intent that carries widget ids to onUpdate, which calls widgetDisplay for every
 * instance of this provider. widgetDisplay blanks all six slots and gives each one the same tap
 * intent to MainActivity. It then reads the bookmarks through getFavoriteDirList and fills slot i
 * with a folder icon and the name from row i. The views are pushed by ComponentName, so every
 * instance receives the same content.
 */
package com.tordaro.SmartFileManager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;

public class WidgetProviderFavorites extends AppWidgetProvider {

	private final static String LOG_TAG1 = "WidgetProvider08";
	private final static String LOG_TAG2 = "FM";

	/**
	 * Set from the default preferences at the end of each onUpdate.
	 */
	SharedPreferences prefsDefault;
	
	public WidgetProviderFavorites() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Because super.onReceive is not called, AppWidgetProvider's own dispatch does not run.
		// Any intent carrying a non-empty EXTRA_APPWIDGET_IDS array triggers onUpdate, whatever
		// its action, and every exception is logged and swallowed.
		try {
			Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + intent.getAction());

			final Bundle extras = intent.getExtras();

			Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - extras : " + extras);

			if (extras != null) {
				final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}

			}
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

	@Override
	public void onDisabled(Context context) {

		Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");

	}

	@Override
	public void onEnabled(Context context) {

		Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");

		// The ids passed in are only given to super. The loop below redraws every instance it
		// finds, and because widgetDisplay pushes by ComponentName, each pass rewrites all
		// instances.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		try {
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new android.content.ComponentName(context, this.getClass()));
			for (int id : allWidgetIds) {
				widgetDisplay(context, appWidgetManager, id);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
		
		prefsDefault = PreferenceManager.getDefaultSharedPreferences(context);
	}


	// DB에 저장된 즐겨찾기 가져오는 쿼리
	private static Cursor getBookmarks(Context context) {

		// The column order matters: getFavoriteDirList reads index 1 as the name and index 2 as
		// the path.
		return context.getContentResolver().query(
				BookmarksProvider.CONTENT_URI,
				new String[] { "_id", "name", "path" },
				null,
				null,
				null
		);
	}


	// DB에 저장된 즐겨찾기 값 가져오는 메소드
	public static String[][] getFavoriteDirList(Context context) {
		// Returns one [name, path] pair per row, or null when the query returns no cursor. An
		// exception during the read is logged, and the result may then be null or an array that is
		// only partly filled.
		String[][] arrayJData = null;
		Logger.d(LOG_TAG1, LOG_TAG2, "getFavoriteDirList()");
		Cursor c = null;
		try {
			c = getBookmarks(context);

			if (c == null) {
				return null;
			}

			// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the method
			// returns a zero-length array.
			c.moveToFirst();
			int count = c.getCount();

			arrayJData = new String[count][2];

			int i = 0;

			while (!c.isAfterLast()) {
				String dirName = c.getString(1);
				String dirPath = c.getString(2);
				arrayJData[i][0] = dirName;
				arrayJData[i][1] = dirPath;
				Logger.d(LOG_TAG1, LOG_TAG2, "dirName : " + dirName);
				Logger.d(LOG_TAG1, LOG_TAG2, "dirPath : " + dirPath);

				c.moveToNext();

				i++;
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		} finally {
			// The cursor is closed on every path out of the try, including the early null return
			// and exceptions.
			if (c != null) {

				c.close();
			}
		}
		return arrayJData;
	}


	public static void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay()");

		try {

			Intent intentWidgetFavorites = new Intent(context, MainActivity.class);
			intentWidgetFavorites.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intentWidgetFavorites.putExtra("INTENT_KIND", "HOME_WIDGET_08");

			PendingIntent favoritesPendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// Fixed request code 1008. Extras are ignored when matching PendingIntents, so
				// this intent resolves to the same PendingIntent on every redraw.
				favoritesPendingIntent = PendingIntent.getActivity(context, 1008, intentWidgetFavorites, PendingIntent.FLAG_MUTABLE);
			} else {
				favoritesPendingIntent = PendingIntent.getActivity(context, 1008, intentWidgetFavorites, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// The whole layout is sent at once, so every slot is first reset to a blank icon and
			// empty text. Slots with no bookmark stay blank, while still opening MainActivity when
			// tapped.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_favorites);

			ComponentName thisWidget = new ComponentName(context, WidgetProviderFavorites.class);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The value is read with -1 as its default and is only logged.
			int color2 = preferences.getInt("PREFERENCE_WIDGET_COLOR2", -1);

			Logger.d(LOG_TAG1, LOG_TAG2, "color2 : " + color2);

			remoteViews.setOnClickPendingIntent(R.id.LinearLayout01, favoritesPendingIntent);

			remoteViews.setOnClickPendingIntent(R.id.widget_linear_01, favoritesPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_01, R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_01, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_linear_02, favoritesPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_02, R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_02, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_linear_03, favoritesPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_03, R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_03, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_linear_04, favoritesPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_04, R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_04, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_linear_05, favoritesPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_05, R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_05, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_linear_06, favoritesPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_06, R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_06, "");

			String[][] arrayJData = getFavoriteDirList(context);

			String[] arrayJData05 = new String[arrayJData.length];
			String[] arrayJData06 = new String[arrayJData.length];

			for (int i = 0; i < arrayJData.length; i++) {
				arrayJData05[i] = arrayJData[i][0]; // Dirs
				arrayJData06[i] = arrayJData[i][1]; // Path
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - arrayJData05[i] : " + arrayJData05[i]);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - arrayJData06[i] : " + arrayJData06[i]);

				File dir = null;
				String path = arrayJData06[i];
				// path starts as the stored bookmark path and keeps that value if the FileUtils
				// call throws.
				try {
					dir = FileUtils.getPathWithoutFilename(new File(arrayJData06[i]));
					path = dir.getPath();
				} catch (Exception e) {
					Logger.e(LOG_TAG1, LOG_TAG2, e);
				}


				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - dir : " + dir);
				Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - path : " + path);

				Intent intent01 = new Intent();
				intent01.setClassName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.MainActivity");
				intent01.putExtra("DIR_PATH_FROM_WIDGET", path);
				intent01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					PendingIntent.getActivity(context, i, intent01, PendingIntent.FLAG_MUTABLE);
				} else {
					PendingIntent.getActivity(context, i, intent01, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				Bitmap originalIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder01_55);
				// createScaledBitmap can return its source when the size already matches, so the
				// original is recycled only when a new bitmap was made.
				Bitmap scaledIcon = Bitmap.createScaledBitmap(originalIcon, 50, 50, true);
				if (originalIcon != scaledIcon) {
					originalIcon.recycle();
				}

				// Rows 0 to 5 map to slots 01 to 06. Example: with eight bookmarks, the first six
				// are shown and later rows change no view.
				if (i == 0) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_01, scaledIcon);
					remoteViews.setTextViewText(R.id.widget_text_01, arrayJData05[i]);
				}
				if (i == 1) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_02, scaledIcon);
					remoteViews.setTextViewText(R.id.widget_text_02, arrayJData05[i]);
				}
				if (i == 2) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_03, scaledIcon);
					remoteViews.setTextViewText(R.id.widget_text_03, arrayJData05[i]);
				}
				if (i == 3) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_04, scaledIcon);
					remoteViews.setTextViewText(R.id.widget_text_04, arrayJData05[i]);
				}
				if (i == 4) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_05, scaledIcon);
					remoteViews.setTextViewText(R.id.widget_text_05, arrayJData05[i]);
				}
				if (i == 5) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_06, scaledIcon);
					remoteViews.setTextViewText(R.id.widget_text_06, arrayJData05[i]);
				}

				arrayJData05[i] = "";
				arrayJData06[i] = "";

				// The loop ends once index 6 has been handled, so rows after the seventh are not
				// scanned.
				if (i == 6) {
					break;
				}

			}

			// The push goes by ComponentName rather than appWidgetId, so all placed instances get
			// this layout.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (NullPointerException e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}

	}


}
