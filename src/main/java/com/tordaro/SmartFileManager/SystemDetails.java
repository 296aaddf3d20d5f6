/*
 * Activity that shows device details, each in its own TextView filled once in onCreate. The
 * details are JVM system properties, the text of several /proc files read by running cat, df
 * output, and display metrics. It also adds at most one ad view to adWholeLayout, chosen by the
 * PREFERENCE_AD_KIND preference. The chosen view is paused and resumed with the activity and torn
 * down in onDestroy, and onStart and onStop report visibility to the analytics tracker. The back
 * key, the header views and menu item 1 all close the activity with the same fade transition; the
 * other menu items hand this activity to MenuActions helpers.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.b_2;
import com.nbpcorp.mobilead.sdk.MobileAdView;
import com.tordaro.SmartFileManager.Utils.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.daum.adam.publisher.AdView;

public class SystemDetails extends Activity implements View.OnClickListener {

	SharedPreferences preferences;
	
	String backgroundTheme;
	LinearLayout mainLayout;
    ImageView naviImage;
    TextView titleText;
    LinearLayout naviLayout;
    
    /**
     * Static and rebuilt by readPlatformInfo; it stays null until the first call, so that call
     * must come before any read.
     */
    private static StringBuffer platformInfo;
    TextView platformInfoView;
    TextView procVersionView;
    TextView cpuInfoView;
    TextView memInfoView;
    TextView diskInfoView;
    TextView screenInfoView;
    TextView devicesView;
    TextView filesystemsView;
    TextView swapsView;
    TextView interruptsView;
    TextView ioportsView;
    TextView partitionsView;
    TextView vmstatView;
    TextView netlinkView;
    TextView uptimeView;
		
	/**
	 * Only one branch in onCreate runs, so at most one of these three views is non-null. onDestroy
	 * sets each one back to null.
	 */
	private com.google.android.gms.ads.AdView admobView = null;
	private AdView adamView = null;
	private MobileAdView adpostView = null;
	
	String adKind;
	String preferenceAdKind;
	/**
	 * Read from preferences and only written to the debug log.
	 */
	long adUpdatedTime;
	LinearLayout adLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		
		//창 최상단의 android 이모티콘 안보이도록 설정.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// Comes after the window feature requests because the platform requires features to be
		// requested before content is set.
		setContentView(R.layout.system_details);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        naviImage = (ImageView) findViewById(R.id.imageNavi);
        titleText = (TextView) findViewById(R.id.textTitle);
        naviLayout = (LinearLayout) findViewById(R.id.linearNavi);
        naviImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        naviLayout.setOnClickListener(this);
		
		platformInfoView = (TextView) findViewById(R.id.View01);      
        procVersionView = (TextView) findViewById(R.id.View02);      
        cpuInfoView = (TextView) findViewById(R.id.View03);      
        memInfoView = (TextView) findViewById(R.id.View04);     
        diskInfoView = (TextView) findViewById(R.id.View05);     
        screenInfoView = (TextView) findViewById(R.id.View06);     
        devicesView = (TextView) findViewById(R.id.View07);     
        filesystemsView = (TextView) findViewById(R.id.View08);     
        swapsView = (TextView) findViewById(R.id.View09);     
        interruptsView = (TextView) findViewById(R.id.View10);     
        ioportsView = (TextView) findViewById(R.id.View11);     
        partitionsView = (TextView) findViewById(R.id.View12);     
        vmstatView = (TextView) findViewById(R.id.View13);     
        netlinkView = (TextView) findViewById(R.id.View14);    
        uptimeView = (TextView) findViewById(R.id.View15);    
        
        // Must run before the next line, because it creates the buffer that line reads.
        readPlatformInfo();              
        platformInfoView.setText(this.platformInfo.toString());
        procVersionView.setText(readFileContents("/proc/version"));
        cpuInfoView.setText(readFileContents("/proc/cpuinfo"));
        memInfoView.setText(readFileContents("/proc/meminfo"));
        // Filled from the output of df rather than from a /proc file.
        diskInfoView.setText(readDiskInfo2());
        // Sets screenInfoView itself instead of returning text like the other readers.
        readScreenInfo();          
        devicesView.setText(readFileContents("/proc/devices"));
        filesystemsView.setText(readFileContents("/proc/filesystems"));
        swapsView.setText(readFileContents("/proc/swaps"));
        interruptsView.setText(readFileContents("/proc/interrupts"));
        ioportsView.setText(readFileContents("/proc/ioports"));
        partitionsView.setText(readFileContents("/proc/partitions"));
        vmstatView.setText(readFileContents("/proc/vmstat"));
        netlinkView.setText(readFileContents("/proc/net/netlink"));
        uptimeView.setText(readFileContents("/proc/uptime"));
        
        // When unset the default is "3". That matches neither "9", "1" nor "5", so the AdMob
        // branch below is used.
        preferenceAdKind = preferences.getString("PREFERENCE_AD_KIND", "3");
        
        adUpdatedTime = preferences.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
                
	    	adKind = preferenceAdKind;	   	
        
        DebugLog.write("AndroidSystemInfo", "preferenceAdKind : " + preferenceAdKind);
        DebugLog.write("AndroidSystemInfo", "preferenceAdUpdatedTime : " + adUpdatedTime);
          
        // Selection rule: "9" adds no ad, "1" the AdAM view, "5" the AdPost view, and any other
        // string, such as "3", the AdMob view.
        if (adKind.equals("9")) { // no ads.
        	
        } else if (adKind.equals("1")) { // adam		
        	DebugLog.write("AndroidSystemInfo", "ads initAdam()");
    		
    		adLayout = (LinearLayout)findViewById(R.id.adWholeLayout);
    		
    		adamView = new AdView(this);
    		adamView.a(new AdListenerA(this));
    		adamView.a(new AdListenerB(this));
    		adamView.a(new AdListenerC(this));
    		adamView.a(new AdListenerD(this));
    		adamView.a(new AdListenerE(this));
    		adamView.a("YOUR_ADAM_CLIENT_ID");
    		adamView.a(30);
    		adamView.a(net.daum.adam.publisher.p.FLIP_HORIZONTAL);
    		adamView.setVisibility(View.VISIBLE);
    		adLayout.addView(adamView);
    		
    	} else if (!adKind.equals("5")) { // admob
    		
    		DebugLog.write("AndroidSystemInfo", "ads initAdmob()");

    		adLayout = (LinearLayout)findViewById(R.id.adWholeLayout);
    			
            admobView = new com.google.android.gms.ads.AdView(this);   
            admobView.a("YOUR_ADMOB_AD_UNIT_ID");
            admobView.a(com.google.android.gms.ads.d.a);
			admobView.a(new AdListenerG(this));
			adLayout.addView(admobView);
            
         // Create an ad request.
            b_2 adRequest = new com.google.android.gms.ads.c()
				.b(b_2.a)
				.a();

            admobView.a(adRequest);

    	} else { // adPOST
    		
    		DebugLog.write("AndroidSystemInfo", "ads initAdpost()");
    		adLayout = (LinearLayout)findViewById(R.id.adWholeLayout);
    		
    		adpostView = new MobileAdView(this);
    		adpostView.a(new AdListenerH(this));
    		adpostView.a("YOUR_ADPOST_APP_KEY"); // app key
    		adpostView.a();
    		adpostView.b();
    		adLayout.addView(adpostView);
    		
    	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        // Item ids 1 to 8 match the cases in onMenuItemSelected; the fourth argument only sets
        // display order, and items 5 and 6 share order 205.
        menu.add(0, 1, 1, R.string.menu_back).setIcon(R.drawable.ic_menu_back);
        menu.add(0, 2, 201, R.string.menu_app_manager).setIcon(R.drawable.apps32);
		menu.add(0, 3, 202, R.string.menu_task_manager).setIcon(R.drawable.tasks32);
        menu.add(0, 4, 204, R.string.menu_smart_notes).setIcon(R.drawable.notepad32);
		menu.add(0, 5, 205, R.string.menu_quick_settings).setIcon(R.drawable.quicks32);
        menu.add(0, 6, 205, R.string.menu_all_currency).setIcon(R.drawable.currency32);
        menu.add(0, 7, 206, R.string.menu_unit_converter).setIcon(R.drawable.units32);
		menu.add(0, 8, 208, R.string.menu_myweb).setIcon(R.drawable.myweb32);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Each case acts first, then super is still called for every id, including ids not listed
		// here.
		switch (item.getItemId()) {		    
		    case 1:
		    	// overridePendingTransition is called right after finish so that the fade applies
		    	// to this exit.
		    	finish();
		        overridePendingTransition(R.anim.fade, R.anim.hold);
		    	break;
		    case 2:
    			com.tordaro.SmartFileManager.Utils.MenuActions.openAppManager(this);
		    	break;
		    case 3:    		
		    	com.tordaro.SmartFileManager.Utils.MenuActions.openTaskManager(this);
    			break;
    		case 4:
    			com.tordaro.SmartFileManager.Utils.MenuActions.openSmartNotes(this);
    			break;
    		case 5:
    			com.tordaro.SmartFileManager.Utils.MenuActions.openQuickSettings(this);
    			break;
	        case 6:
    			com.tordaro.SmartFileManager.Utils.MenuActions.openAllCurrency(this);
		    	break;
	        case 7:
    			com.tordaro.SmartFileManager.Utils.MenuActions.openUnitConverter(this);
		    	break;    		
	        case 8:
    			com.tordaro.SmartFileManager.Utils.MenuActions.openMyWeb(this);
	        	break;		        
		}
		return super.onMenuItemSelected(featureId, item);
	}
		

	@Override
	protected void onDestroy() {
		DebugLog.write("AndroidSystemInfo", "onDestroy");
		// One try covers all three teardowns, so an exception in the first one skips the rest; it
		// is caught so super.onDestroy still runs.
		try {
			if(adamView!=null){
				adamView.h();
				adamView = null;
    		}
			
			if(admobView!=null){  
	    			admobView.a();
	    			admobView = null;
    		}
			
    		if(adpostView!=null){ 
    			adpostView.c();
    			adpostView = null;
    		}
		
		} catch(Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		DebugLog.write("AndroidSystemInfo", "onPause()");
		
		// Only the AdMob view receives pause and resume calls; the other two are handled only in
		// onDestroy.
		try {
			if(admobView!=null)
    			admobView.b();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}
	


	@Override
	protected void onResume() {
		DebugLog.write("AndroidSystemInfo", "onResume");
		super.onResume();
		
		backgroundTheme = preferences.getString("PREFERENCE_BACKGROUND_THEME", "A");
			mainLayout.setBackgroundColor(Color.WHITE);
		
		try {
			if(admobView!=null)
    			admobView.c();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	

@Override
protected void onStart() { //Google analytics function
	DebugLog.write("AndroidSystemInfo", "onStart()");
    super.onStart();
    com.google.analytics.tracking.android.p.a((Context) this).a(this);// The activity is about to be visible.
}

@Override
protected void onStop() { //Google analytics function    
	DebugLog.write("AndroidSystemInfo", "onStop()");
    super.onStop();
    com.google.analytics.tracking.android.p.a((Context) this).a();// The activity is no longer visible.
}
	

/**
 * Appends one line in the form "title : value". For a key that is not set, System.getProperty
 * returns null and StringBuffer appends the text "null".
 */
private static void appendProperty(String title, String name, StringBuffer buffer) {
	buffer.append(title).append(" : ").append(System.getProperty(name)).append("\n");
}

/**
 * A new buffer is made on each call, so recreating the activity replaces the eleven lines instead
 * of adding to them; each title is the same as its key.
 */
private void readPlatformInfo() {
	DebugLog.write("AndroidSystemInfo", "readPlatformInfo()");
	// Gather some interesting properties.
	platformInfo = new StringBuffer();
	appendProperty("os.name",           "os.name",           platformInfo);
	appendProperty("os.version",        "os.version",        platformInfo);
	appendProperty("java.vendor.url",   "java.vendor.url",   platformInfo);
	appendProperty("java.version",      "java.version",      platformInfo);
	appendProperty("java.class.path",   "java.class.path",   platformInfo);
	appendProperty("java.class.version","java.class.version",platformInfo);
	appendProperty("java.vendor",       "java.vendor",       platformInfo);
	appendProperty("java.home",         "java.home",         platformInfo);
	appendProperty("user.name",         "user.name",         platformInfo);
	appendProperty("user.home",         "user.home",         platformInfo);
	appendProperty("user.dir",          "user.dir",          platformInfo);
}

/**
 * metrics.density is the logical density factor, and xdpi and ydpi are the physical dots per inch
 * along each axis.
 */
private void readScreenInfo() {
	DebugLog.write("AndroidSystemInfo", "readScreenInfo()");
	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);           
	
	// 디바이스의 해상도(가로x세로)
	String mScrnInfo = "";
	mScrnInfo += "Width : " + metrics.widthPixels + " pixels\n";
	mScrnInfo += "Height : " + metrics.heightPixels + " pixels\n";                       
	
	// 디바이스에 따른 논리적인 밀도
	mScrnInfo += "The Logical Density : " + metrics.density + "\n";
	
			
	// 엑스(x), 와이(y) 방향의 DPI(dot per inch)
	mScrnInfo += "X Dimension : " + metrics.xdpi + " dot/inch\n";
	mScrnInfo += "Y Dimension : " + metrics.ydpi + " dot/inch\n";
	
	screenInfoView.setText(mScrnInfo);                       
	
	
}

/**
 * Runs cat with the path as a separate argument and reads its standard output until end of stream.
 * If the process cannot start, the result is ""; if an IOException happens part way, the lines
 * already read are returned.
 */
private static String readFileContents(String fName) {
	DebugLog.write("AndroidSystemInfo", "ReadDeviceinfo() : ");
	String info = "";
	try {
		Process process = new ProcessBuilder("/system/bin/cat", fName).start();
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line = "";
		// readLine strips line terminators, so "\n" is added back, and any non-empty result ends
		// with a newline.
		while ((line = br.readLine()) != null) {
			info += new String(line) + "\n";
		}
	} catch(IOException ex) {
		ex.printStackTrace();
	}
	return info;        	
}

/**
 * Same read loop as readFileContents, but runs df with no arguments; returns "" if it cannot
 * start.
 */
private static String readDiskInfo2() {
	DebugLog.write("AndroidSystemInfo", "readDiskInfo()");
	String diskInfo = "";
	try {
		Process process = new ProcessBuilder("/system/bin/df").start();
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line = "";
		while ((line = br.readLine()) != null) {
			diskInfo += new String(line) + "\n";
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	return diskInfo;
}

@Override
public void onClick(View v) {
    
    // The three header views share one action; clicks on any other view that uses this listener do
    // nothing.
    switch (v.getId()) {
    
    case R.id.linearNavi:
    case R.id.imageNavi:
    case R.id.textTitle:
    	
    	finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    	
    	break;
       
    default:
    	break;
    }
}

@Override
public void onBackPressed() {
	// Gives the back key the same close-and-fade behaviour as menu item 1 and the header views.
	finish();
    overridePendingTransition(R.anim.fade, R.anim.hold);
}

}
