/*
 * Shows internal and removable-storage capacity in a home-screen widget. onReceive forwards any
 * non-empty EXTRA_APPWIDGET_IDS extra to onUpdate, which calls widgetDisplay once per id.
 * widgetDisplay measures the data partition through getInternalMemorySize and
 * getInternalMemoryAvailableSize, and the first removable volume through
 * getExternalSdCardStorageInfo and getStorageInfo. It formats the byte counts with
 * FileUtils.formatSize, colors and fills the text views from preferences, and attaches one
 * PendingIntent to MainActivity. The size helpers report failure through return values instead of
 * throwing: -1 for internal sizes and {0, 0} for the removable volume.
 */
package com.tordaro.SmartFileManager.widgets;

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

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.FileUtils;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
* 저장소 정보 위젯
*/
public class WidgetProviderStorage extends AppWidgetProvider {
	
	private static final String LOG_TAG1 = "WidgetProvider03";
	private static final String LOG_TAG2 = "FM";

	/***************************************
	* 위젯 초기화시 WP 가 실행될때 호출되는 메소드
	***************************************/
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

	/**
	* 전달된 인텐트를 처리한다.
	*/
	@Override
	public void onReceive(Context context, Intent intent) {
		// 전달된 내용을 확인한다.
		try {
		    String action = intent.getAction();
		    Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + action);
			
			// Extract widget id from extra.
		    Bundle extras = intent.getExtras();
		    Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - extras : " + extras);

		    // super.onReceive is never called, so a broadcast without a non-empty id array is only
		    // logged.
		    if ( extras != null ) {
		        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		        if ( appWidgetIds != null && appWidgetIds.length > 0 ) {
		            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		            onUpdate(context, appWidgetManager, appWidgetIds);
		            return;
		        }
		    }
			
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	} // END of onReceive() 메소드
		
	/**
	* 위젯이 갱신시마다 실행된다. 자주 불려진다.
	*/
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		super.onUpdate( context, manager, appWidgetIds );
		// Only the passed ids drive the loop, yet each pass updates every instance through the
		// provider ComponentName, so n ids redraw all instances n times.
		for (int appWidgetId : appWidgetIds) {
			widgetDisplay(context, manager, appWidgetId);
		}
	}
	
	/***************************************************
	* 위젯 화면에 표시되는 화면을 업데이트 해야 한다.
	***************************************************/
	public static void widgetDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		// The strings start empty, so any value that cannot be measured shows as blank text.
		String internalMemorySize = "";
		String internalMemoryAvailableSize = "";
		String sdCardTotalSize = "";
		String sdCardAvailableSize = "";
		
		// 내부 메모리 용량들을 설정한다.
		try {
			// 내부 메모리 총용량(total size)
	        internalMemorySize = FileUtils.formatSize(context, getInternalMemorySize());
	        
	        // 내부 메모리 사용 가능용량(available size)
	        internalMemoryAvailableSize = FileUtils.formatSize(context, getInternalMemoryAvailableSize());
			
	        // SD-Card 용량들을 설정한다.
	        try {
				// Index 0 is total bytes and index 1 is available bytes; with no removable volume
				// both are 0, and the formatted zero is shown.
				long[] storageInfo = getExternalSdCardStorageInfo(context);
		        
		        if (storageInfo != null) {
		        	// SD-Card 총용량(total size)
		        	long totalSize = storageInfo[0];
		            
		        	// SD-Card 사용 가능용량(available size)
		            long availableSize = storageInfo[1];

		            sdCardTotalSize = FileUtils.formatSize(context, totalSize);
			        sdCardAvailableSize = FileUtils.formatSize(context, availableSize);
		        }
	        } catch (Exception ex) {
	        	// 구하지 못한 SD-Card 용량은 빈 값으로 표시한다.
	        }

	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_storage);
	        ComponentName thisWidget = new ComponentName(context, WidgetProviderStorage.class);
	        
		    Intent intent = new Intent(context, MainActivity.class);
		    intent.putExtra("fromReach", "WIDGET");
	        
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        
	        int intentFlag = 0;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
	        	intentFlag = PendingIntent.FLAG_MUTABLE;
	        } else {
	        	intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
	        }
	        // Request code 0 with fixed extras means repeated updates resolve to the same
	        // PendingIntent; on Android 12 and later an explicit mutability flag is required.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, intent, intentFlag);
	        
	        views.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);
	        
	        // Every text view, not just the root layout, forwards taps to the same intent.
	        views.setOnClickPendingIntent(R.id.widget_textview_03, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_04, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_05, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_06, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_07, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_08, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_09, pendingIntent);
	        views.setOnClickPendingIntent(R.id.widget_textview_10, pendingIntent);
	        
	        SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(context);
	        // Both colors fall back to white when the preference was never set; views 03, 05, 07
	        // and 09 use color2, while 04, 06, 08 and 10 use color3.
	        int color2 = prefsDefault.getInt("PREFERENCE_WIDGET_COLOR2", Color.WHITE);
	        int color3 = prefsDefault.getInt("PREFERENCE_WIDGET_COLOR3", Color.WHITE);
	        
	        views.setTextColor(R.id.widget_textview_03, color2);
	        views.setTextColor(R.id.widget_textview_05, color2);
	        views.setTextColor(R.id.widget_textview_07, color2);
	        views.setTextColor(R.id.widget_textview_09, color2);
	        // The even-numbered views carry the values: 04 internal total, 06 internal available,
	        // 08 removable total, and 10 removable available.
	        views.setTextColor(R.id.widget_textview_04, color3);
	        views.setTextColor(R.id.widget_textview_06, color3);
	        views.setTextColor(R.id.widget_textview_08, color3);
	        views.setTextColor(R.id.widget_textview_10, color3);
	        
	        // 내부 메모리 및 SD-Card 용량들을 설정한다.
	        views.setTextViewText(R.id.widget_textview_04, internalMemorySize);
	        views.setTextViewText(R.id.widget_textview_06, internalMemoryAvailableSize);
	        views.setTextViewText(R.id.widget_textview_08, sdCardTotalSize);
	        views.setTextViewText(R.id.widget_textview_10, sdCardAvailableSize);
	        
	        // Pushes to every instance of this provider, not only to appWidgetId; a
	        // NullPointerException anywhere above leaves the widget as it was.
	        appWidgetManager.updateAppWidget(thisWidget, views);
		} catch(NullPointerException ex) {
			// 갱신하지 못하면 그대로 둔다.
		}

	}	// END of widgetDisplay()
	
	/***************************************************
	* 외부SDCard 용량가져오기 Get storage Info
	***************************************************/
	public static long[] getExternalSdCardStorageInfo(Context context) {
		try {
	        // 외부StorageDirectory(External Storage Directory): 내장SD-Card, 외장SD-Card
	        File[] dirs = context.getExternalFilesDirs(null);

	        // 반환될 길이의 값을 알 수 없으므로 List 로 받는다.
	        List<File> dataList = new ArrayList<>();

	        // 결과 값들을 dataList 에 담는다.
	        for (File file : dirs) {
	        	// getExternalFilesDirs can hold null for a volume that is currently unavailable,
	        	// so such entries are skipped.
	        	if (file == null) {
	            	continue;
	            } else {
	            	// 외장SDCard(제거 가능한 저장소)에 있는 값만 리스트에 담는다.
	                if (Environment.isExternalStorageRemovable(file)) {
	                    dataList.add(file);

	                    // 용량을 구한다.
	                    long[] sdcardStorageInfo = getStorageInfo(dataList.get(0));
	                    return sdcardStorageInfo;
	                }
	            }
	        }
	    } catch (Exception ex) {
	    	// 구하지 못하면 0 을 반환한다.
	    }

	    // Reached when no removable directory exists or isExternalStorageRemovable throws, as it
	    // does for a path that is not on a storage device.
	    return new long[]{0, 0};
	}
	
	/***************************************************
	* 내부메모리 총용량 가져오기 Get Internal Memory size
	***************************************************/
	public static long getInternalMemorySize() {
	    try {
	        // 내부 메모리 전체용량을 가져온다.
	        File data = Environment.getDataDirectory();
	        // Stays -1 if the data directory is null.
	        long totalSize = -1;
	        if (data != null) {
	            StatFs statFs = new StatFs(data.getPath());

	            long blockSize = statFs.getBlockSizeLong();
	            long blockCount = statFs.getBlockCountLong();

	            // Total bytes equal block size times block count; for example, 4096 × 2,000,000 =
	            // 8,192,000,000.
	            totalSize = blockSize * blockCount;
	        }

	        return totalSize;
	    } catch (Exception ex) {
	    	// 구하지 못하면 -1 을 반환한다.
	    }

	    return -1;
	}
	
	/*****************************************
	* 저장소 정보 반환
	*****************************************/
	private static long[] getStorageInfo(File file) {
	    try {
	        // A null file yields {0, 0}, the same as a failed StatFs.
	        if (file == null) {
	            return new long[] {0, 0};
	        }

	        StatFs statFs = new StatFs(file.getAbsolutePath());
	        long blockSize = statFs.getBlockSizeLong();
	        long blockCount = statFs.getBlockCountLong();
	        long availableStorage = statFs.getAvailableBlocksLong();
	        // The available figure uses getAvailableBlocksLong, the blocks free to ordinary apps;
	        // for 4096-byte blocks with 500,000 available, the second entry is 2,048,000,000.
	        return new long[] {blockSize * blockCount, availableStorage * blockSize};
	    } catch (Exception ex) {
	    	// 구하지 못하면 0 을 반환한다.
	    }
	    return new long[]{0, 0};
	}
	
	/*****************************************
	* 내부메모리 사용가능용량 가져오기
	*****************************************/
	public static long getInternalMemoryAvailableSize() {
	    try {
	        // 내부메모리 사용가능용량(availalbe size)을 가져온다.
	        File data = Environment.getDataDirectory();
	        if (data != null) {
	            StatFs statFs = new StatFs(data.getPath());
	            // The same product as the available entry of getStorageInfo, applied to the data
	            // partition.
	            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
	        }
	    } catch (Exception ex) {
	    	// 구하지 못하면 -1 을 반환한다.
	    }
	    // Returned when the data directory is null or StatFs fails.
	    return -1;
	}
	
	
}
