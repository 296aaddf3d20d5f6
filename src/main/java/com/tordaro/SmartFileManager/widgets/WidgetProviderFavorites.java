/*
 * Draws a home-screen widget with six shortcut slots filled from the bookmarks content provider.
 * Both onReceive and onUpdate end in widgetDisplay. widgetDisplay resets all six slots to a blank
 * icon and an empty label, then reads bookmarks as [name, path] pairs through getFavoriteDirList
 * and getBookmarks. It fills the first six slots in cursor order, and every slot and the root
 * layout open MainActivity through one shared PendingIntent. The finished RemoteViews is pushed to
 * every instance of this provider at once, and the static mContext is replaced with the latest
 * context on each update or broadcast.
 */
package com.tordaro.SmartFileManager.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.utils.FileUtils;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.File;

public class WidgetProviderFavorites extends AppWidgetProvider {
 
	private static final String LOG_TAG1 = "WidgetProvider08";
	private static final String LOG_TAG2 = "FM";
 
	/**
	 * Replaced by the context of each onUpdate and onReceive call, so it always refers to the most
	 * recent one.
	 */
	static Context mContext;
 
	/**
	 * Assigned the default SharedPreferences at the end of each onUpdate, after the widgets have
	 * already been drawn.
	 */
	SharedPreferences prefsDefault;
 
	/*****************************************
	 * 위젯 초기화시 WP 가 실행된다.
	 *****************************************/
	@Override
	public void onEnabled(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onEnabled()");
	}
 
	/*******************************
	 * 위젯이 삭제될때 실행된다.
	 *******************************/
	@Override
	public void onDisabled(Context context) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDisabled()");
	}
	
	/******************************************
	 * 위젯이 갱신시마다 실행된다. 자주 불려진다.
	 ******************************************/
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mContext = context;
		
		/* 모든 Widget 인스턴스 업데이트
		 * ComponentName을 구성하여 AppWidgetManager.getAppWidgetIds(...) 메소드를 통해 실제 ID 배열을 가져왔다.
		 * 이렇게 얻은 appWidgetIds를 onUpdate 메소드의 인자로 넘어온 appWidgetIds 대신 사용한다. */
		try {
			// The ids passed in are not used for the loop; the manager is asked for every id bound
			// to this provider class, so one call redraws all placed instances.
			ComponentName thisWidget = new ComponentName(context, getClass());
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			for (int widgetId : allWidgetIds) {
				widgetDisplay(context, appWidgetManager, widgetId);
			}
		} catch (Exception ex) {
			// A failure while drawing is only logged; the preference lookup below still runs.
			Logger.e(LOG_TAG1, LOG_TAG2, ex);
		}
		
		// 선호도값들을 읽어온다.
		// prefsDefault 는 설정 값을 읽어올 개채 변수이다.
		prefsDefault = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * 전달된 인텐트를 처리한다.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 전달된 인텐트를 처리한다.
		try {
			mContext = context;
			
			String action = intent.getAction();
			Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + action);
	        
			// Extract widget id from extra.
			Bundle extras = intent.getExtras();
			Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - extras : " + extras);
	        
			// Only broadcasts whose extras carry a non-empty EXTRA_APPWIDGET_IDS array are
			// forwarded to onUpdate; super.onReceive is never called, so any other broadcast ends
			// here after logging.
			if ( extras != null ) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if ( appWidgetIds != null && appWidgetIds.length > 0 ) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					onUpdate(context, appWidgetManager, appWidgetIds);
					return;
				}
			}
		} catch (Exception ex) {
			Logger.e(LOG_TAG1, LOG_TAG2, ex);
		}
	}	// end of onReceive
	
	/***************************************************
	 * 위젯 표시 widget_layout_favorites 을 출력한다.
	 ***************************************************/
	public static void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay()");
		
        try {
            // 인텐트의 클래스명을 지정하면 어떤 액티비티를 시작하는 지 명확해진다.
            Intent intent = new Intent(context, com.tordaro.SmartFileManager.MainActivity.class);
	        
			// NEW_TASK is needed because the activity is started from outside an activity; with
			// SINGLE_TOP and CLEAR_TOP an existing MainActivity in the task receives the intent
			// instead of a new copy being stacked on top.
			int intentFlag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
	        intent.addFlags(intentFlag);
	        
	        // The request code for the shared launcher intent is 1000 + count = 1008, which stays
	        // apart from the codes 0 to 6 used for the per-favorite intents below.
	        int count = 8;
	        intent.putExtra("INTENT_KIND", "HOME_WIDGET_08");
	        
			PendingIntent pendingIntent;
			// Android 12 and later require an explicit mutability flag on every PendingIntent;
			// older versions use FLAG_UPDATE_CURRENT so the extras of an existing matching
			// PendingIntent are replaced.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, 1000 + count, intent, PendingIntent.FLAG_MUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 1000 + count, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			    
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_favorites);
			ComponentName thisWidget = new ComponentName(context, WidgetProviderFavorites.class);
			    
			Logger.d(LOG_TAG1, LOG_TAG2, "color2 : " + PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFERENCE_WIDGET_COLOR2", Color.WHITE));
			    
	        views.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);
	        
	        // Each slot is first reset to the rank background and empty text, so slots without a
	        // bookmark stay blank while still opening the app.
	        views.setOnClickPendingIntent(R.id.widget_linear_01, pendingIntent); // Icon Linear1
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
			
	        // getFavoriteDirList(context) --> 즐겨찾기 목록을 가져와서 2차원 배열 형식으로 넘겨준다.
	        // ==> [[name, path], ...]
	        
	        // arrayFavoriteNames[[tab0, path0], [tab1, path1], [tab2, path2], ...]
	        String[][] arrayFavoriteNames = getFavoriteDirList(context);
	        
	        // If the bookmark query failed, getFavoriteDirList returns null, reading length throws
	        // NullPointerException, the outer catch logs it, and no update is pushed.
	        String[] arrayJData05 = new String[arrayFavoriteNames.length];  // 즐겨찾기 이름
	        String[] arrayJData06 = new String[arrayFavoriteNames.length];  // 즐겨찾기 경로
	        
	        for(int i = 0; i < arrayFavoriteNames.length; i++) {
	        	
	        	arrayJData05[i] = arrayFavoriteNames[i][0];
	        	arrayJData06[i] = arrayFavoriteNames[i][1];
	        	
	            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - arrayJData05[i] : " + arrayJData05[i]);
	            Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - arrayJData06[i] : " + arrayJData06[i]);
	        	
	        	File dir = null;
	        	String path = arrayJData06[i];
	        	// The stored path is reduced by FileUtils.getPathWithoutFilename; if that throws,
	        	// path keeps the raw stored value and dir stays null.
	        	try {
		    		dir = FileUtils.getPathWithoutFilename(new File(arrayJData06[i]));
		    		path = dir.getPath();
	        	} catch(Exception ex) {
	        		Logger.e(LOG_TAG1, LOG_TAG2, ex);
	        	}
	        	
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - dir : " + dir);
                Logger.d(LOG_TAG1, LOG_TAG2, "widgetDisplay() - path : " + path);

	        	Intent intent1 = new Intent();
	        	intent1.setClassName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.MainActivity");
				intent1.putExtra("DIR_PATH_FROM_WIDGET", path);
	        	
				intent1.addFlags(intentFlag);
				// Using i as the request code keeps each favorite's PendingIntent separate, since
				// PendingIntents with equal intents and request codes are matched regardless of
				// their extras.
				PendingIntent pendingIntentMy;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
	        		pendingIntentMy = PendingIntent.getActivity(context, i, intent1, PendingIntent.FLAG_MUTABLE);
	            } else {
	            	pendingIntentMy = PendingIntent.getActivity(context, i, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
	            }
				
				Resources resources = context.getResources();
				int size = 50; // width and height in px
				// The folder drawable is decoded and scaled to 50 x 50 px with filtering on every
				// pass of the loop.
				Bitmap mIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.folder01_55), size, size, true);
	    		
				// Index 0 to 5 maps to slot 01 to 06; for example, the third bookmark, i = 2,
				// fills widget_icon_03 and widget_text_03.
				if (i == 0) {
		        	views.setImageViewBitmap(R.id.widget_icon_01, mIcon);
		        	views.setTextViewText(R.id.widget_text_01, arrayJData05[i]);
	        	}
	        	if (i == 1) {
	        		views.setImageViewBitmap(R.id.widget_icon_02, mIcon);
	        		views.setTextViewText(R.id.widget_text_02, arrayJData05[i]);
	        	}
	        	if (i == 2) {
	        		views.setImageViewBitmap(R.id.widget_icon_03, mIcon);
	        		views.setTextViewText(R.id.widget_text_03, arrayJData05[i]);
	        	}
	        	if (i == 3) {
	        		views.setImageViewBitmap(R.id.widget_icon_04, mIcon);
	        		views.setTextViewText(R.id.widget_text_04, arrayJData05[i]);
	        	}
	        	if (i == 4) {
	        		views.setImageViewBitmap(R.id.widget_icon_05, mIcon);
	        		views.setTextViewText(R.id.widget_text_05, arrayJData05[i]);
	        	}
	        	if (i == 5) {
	        		views.setImageViewBitmap(R.id.widget_icon_06, mIcon);
	        		views.setTextViewText(R.id.widget_text_06, arrayJData05[i]);
	        	}
	        	
	        	// The consumed entries are blanked in the local copies once their slot has been
	        	// filled.
	        	arrayJData05[i] = "";
	        	arrayJData06[i] = "";
	    		
	        	// The break comes after the body, so i = 6 still builds its intent and bitmap
	        	// without filling a slot, and bookmarks from index 7 on are never read.
	        	if(i == 6) {
	        		break;
	            }
	        }	// End of for문
	        
			// 위젯을 갱신한다.
			appWidgetManager.updateAppWidget(thisWidget, views);

		} catch(NullPointerException ex) {
            // Only NullPointerException is caught here; other runtime exceptions propagate to the
            // caller, where the catch in onUpdate logs them.
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
		}
    }
	
	/************************************************
	* getBookmarks 함수 정의
	*
	* context --> Context context (전달 인자)
	*************************************************/
	private static Cursor getBookmarks(Context context) {
		
		// The projection order fixes the column indices: 0 is _id, 1 is name, and 2 is path, which
		// getFavoriteDirList reads by position.
		return context.getContentResolver().query(BookmarksProvider.CONTENT_URI, new String[] {"_id", "name", "path"}, null, null, null);
	}
	
	/**************************************************************************
	 * 즐겨찾기 함수 정의
	 *
	 * String[][] getFavoriteDirList(context)
	 * 
	 * return --> favoriteArray --> [[tab0, path0], [tab1, path1], [tab2, path2], ...]
	 * 
	 * Context context (전달 인자)
	 **************************************************************************/
	public static String[][] getFavoriteDirList(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFavoriteDirList()");
        
		// Stays null if the query or the iteration throws, and callers must handle that.
		String favoriteArray[][] = null;

		try {
			Cursor cur = getBookmarks(context);
			// For an empty result, moveToFirst fails and isAfterLast is true at once, so a
			// zero-length array is returned.
			cur.moveToFirst();
			
			// There is one row per bookmark, sized from the cursor count and filled in cursor
			// order, with count as the row index.
			favoriteArray = new String[cur.getCount()][2];
			
			// 즐겨찾기의 개수를 센다.
			int count = 0;
	        while (!cur.isAfterLast()) {
                String dirName = cur.getString(1);      // 이름
                String dirPath = cur.getString(2);      // 경로

                favoriteArray[count][0] = dirName;
                favoriteArray[count][1] = dirPath;

                Logger.d(LOG_TAG1, LOG_TAG2, "dirName : " + dirName);
                Logger.d(LOG_TAG1, LOG_TAG2, "dirPath : " + dirPath);

				cur.moveToNext();
				count++;
	        }
			
			cur.close();
		} catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
		}
		
		return favoriteArray;
	}	// End of getFavoriteDirList
	

}
