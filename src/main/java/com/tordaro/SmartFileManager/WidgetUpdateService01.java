/*
 * A started service that logs the current time and calls WidgetProvider01.refreshWidget on each
 * start. It uses a context that setUpdateParams stores in a static field, so setUpdateParams must
 * run before the service starts; the widget ids are stored next to it.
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

public class WidgetUpdateService01 extends Service {
	private DateFormat timeFormat;
	private static Context context;
	private static int[] appWidgetIds;
	
	
	public WidgetUpdateService01(){
		timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
	}
	
	public static void setUpdateParams(Context context, int[] appwidgetIds){
		WidgetUpdateService01.context = context;
		WidgetUpdateService01.appWidgetIds = appwidgetIds;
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
		
		AppLog.debugWithClass("WidgetUpdateService01", "SmartFileManager", "Onstart: " + curHour + " ... " + timeFormat.format(date));
		WidgetProvider01.refreshWidget(context);
    }
}
