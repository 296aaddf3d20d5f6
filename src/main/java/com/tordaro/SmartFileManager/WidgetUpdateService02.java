/*
 * A started service that logs the current time and calls WidgetProvider02.updateWidgetViews each
 * time the alarm set in WidgetProvider02.onUpdate starts it. It uses the context stored statically
 * by setUpdateParams, which onUpdate calls before scheduling the alarm.
 */
package com.tordaro.SmartFileManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetUpdateService02 extends Service {
private DateFormat timeFormat;
	
	private static Context context;
	private static int[] appWidgetIds;
	
	
	public WidgetUpdateService02(){
		timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
	}
	
	public static void setUpdateParams(Context context, int[] appwidgetIds){
		WidgetUpdateService02.context = context;
		WidgetUpdateService02.appWidgetIds = appwidgetIds;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onStart(Intent intent, int id) {
		super.onStart(intent, id);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.KOREA);
		// Formatting as HHmm and then parsing drops leading zeros, so 09:05 logs as 905.
		int curHour = Integer.parseInt(sdf.format(new Date()));
		Date date = new Date();
		
		AppLog.debugWithClass("WidgetUpdateService02", "SmartFileManager", "Onstart: " + curHour + " ... " + timeFormat.format(date));
		WidgetProvider02.updateWidgetViews(context);
    }
}
