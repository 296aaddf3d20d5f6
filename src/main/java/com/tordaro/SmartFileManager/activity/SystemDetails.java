/*
 * Builds a read-only report of the device: onCreate looks up fifteen text views and fills each one
 * synchronously on the main thread. The sources are Java system properties, display metrics, the
 * output of /system/bin/cat on a /proc file, or /system/bin/df. The time this takes is logged.
 * Unless the stored ad-kind preference is "9", a banner AdView is created and loaded into the ad
 * layout, and the lifecycle methods pause, resume and destroy it. Those methods check adView for
 * null because with ads off it is never created.
 */
package com.tordaro.SmartFileManager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FontFitTextView;

import helper.ActivityHelper;
import helper.AppLogger;
import helper.AppLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemDetails extends AppCompatActivity {

	/**
	 * startTime and endTime hold wall-clock milliseconds taken at the start and end of onCreate;
	 * their difference is logged as the loading time.
	 */
	long startTime = 0;
    long endTime = 0;
	
	SharedPreferences prefs;
	LinearLayout mainLayout;
	TextView platformText;
	TextView versionView;
	TextView cpuView;
	TextView memoryView;
	TextView diskView;
	TextView screenView;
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
	 * Rebuilt from empty on every call to readPlatformInfo2; being static, it is shared by all
	 * instances of this activity.
	 */
	private static StringBuffer platformInfo;
	
	LayoutInflater inflater;
    View titleView;
    
	Context appContext;
    
    // Ads.
    LinearLayout adLayout;
    /**
     * Copy of adKindPref that decides whether ads load: "9" turns them off, and any other value,
     * including the default "3", loads a banner.
     */
    String adKind;
    String adKindPref;
    /**
     * Read from preferences with default 0 and only logged here.
     */
    long adUpdatedTime;
    /**
     * Stays null when ads are off; onPause, onResume and onDestroy test it for null before use,
     * and onDestroy sets it back to null.
     */
    private AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loading Time check - mStart
		startTime = System.currentTimeMillis();
		
		AppLogger.log("SystemDetails", "FM", "refreshList() mStart01");

		// Layout Setting.
		this.setContentView(R.layout.system_details);

		// for Custom ActionBar.
		getSupportActionBar().s(true);
		getSupportActionBar().t(true);
		getSupportActionBar().v(false);
		
		inflater = LayoutInflater.from(this);
        titleView = (View) inflater.inflate(
        		R.layout.actionbar_custom_title_for_activity, null);
        ((FontFitTextView)(titleView.findViewById(R.id.acionbar_title))).setText(
        		R.string.manifest_system_details);
        getSupportActionBar().setCustomView(titleView);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(SystemDetails.this);
		
		// Asign of resources.
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		// View01 to View15 map one to one onto the report sections filled in below.
		platformText = (TextView) findViewById(R.id.View01);
		versionView	 = (TextView) findViewById(R.id.View02);
		cpuView = (TextView) findViewById(R.id.View03);
		memoryView = (TextView) findViewById(R.id.View04);
		diskView = (TextView) findViewById(R.id.View05);
		screenView = (TextView) findViewById(R.id.View06);
		devicesView = (TextView) findViewById(R.id.View07);
		filesystemsView = (TextView) findViewById(R.id.View08);
		swapsView = (TextView) findViewById(R.id.View09);
		interruptsView = (TextView) findViewById(R.id.View10);
		ioportsView = (TextView) findViewById(R.id.View11);
		partitionsView = (TextView) findViewById(R.id.View12);
		vmstatView = (TextView) findViewById(R.id.View13);
		netlinkView = (TextView) findViewById(R.id.View14);
		uptimeView = (TextView) findViewById(R.id.View15);
		
		// Contents of text-views.
		platformText.setText(readPlatformInfo2());
		// Each /proc path is read by its own cat process, and that output is shown as is; a path
		// that yields no output leaves its view empty.
		versionView.setText(readDeviceInfo("/proc/version"));
		cpuView.setText(readDeviceInfo("/proc/cpuinfo"));
		memoryView.setText(readDeviceInfo("/proc/meminfo"));
		diskView.setText(readDiskInfo2());
		screenView.setText(readScreenInfo2());
		devicesView.setText(readDeviceInfo("/proc/devices"));
		filesystemsView.setText(readDeviceInfo("/proc/filesystems"));
		swapsView.setText(readDeviceInfo("/proc/swaps"));
		interruptsView.setText(readDeviceInfo("/proc/interrupts"));
		ioportsView.setText(readDeviceInfo("/proc/ioports"));
		partitionsView.setText(readDeviceInfo("/proc/partitions"));
		vmstatView.setText(readDeviceInfo("/proc/vmstat"));
		netlinkView.setText(readDeviceInfo("/proc/net/netlink"));
		uptimeView.setText(readDeviceInfo("/proc/uptime"));
		
		// Loading Time check - mEnd
		endTime = System.currentTimeMillis();
		AppLogger.log("SystemDetails", "FM", "BackgroundJob onPostExecute() mEnd01");
		// Divides the elapsed milliseconds by 1000 as a double, so 1250 ms is logged as "LOADING
		// TIME : 1.25".
		String result = "LOADING TIME : " + (double)(endTime - startTime) / 1000;
		AppLogger.log("SystemDetails", "FM", "BackgroundJob onPostExecute() " + result);

		// for Ads.
		adKindPref = prefs.getString(
				"PREFERENCE_AD_KIND", "3");
		// Both ad preferences fall back to defaults when unset: kind "3" and updated time 0.
		adUpdatedTime = prefs.getLong(
				"PREFERENCE_AD_UPDATED_TIME", 0);
		
		adKind = adKindPref;	// e.g.) 3
		AppLogger.log("SystemDetails", "FM", "preferenceAdKind : " + adKindPref);
		AppLogger.log("SystemDetails", "FM", "preferenceAdUpdatedTime : " + adUpdatedTime);
		
		// Ads are shown unless the ad kind is "9" (disabled).
		if (!adKind.equals("9")) {
			initAdmob2();
		}
		
		appContext = this.getApplicationContext();
	}
	
	// initialize AdMob.
	private void initAdmob2() {
		// Creates the banner in code, attaches the listener and adds the view to adLayout before
		// requesting an ad, so the listener is in place before any load result arrives.
		AppLogger.log("SystemDetails", "FM", "ads initAdmob()");

		adLayout = (LinearLayout) this.findViewById(R.id.adWholeLayout);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// SMART_BANNER lets the banner size itself to the screen width.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				AppLogger.log("SystemDetails", "FM", "ads initAdmob()" 
						+ " onAdLoaded()"
						+ " 광고가 수신되면 호출됩니다.");
				try {
					// The ad layout is made visible once an ad has arrived; any exception from
					// setting visibility is swallowed.
					adLayout.setVisibility(View.VISIBLE);
		            
				} catch (Exception e) {
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				// A failed load is only logged, and adLayout's visibility is left as it was.
				super.onAdFailedToLoad(errorCode);
				AppLogger.log("SystemDetails", "FM", "ads initAdmob()" 
						+ " onAdFailedToLoad()"
						+ " 광고 요청이 실패하면 호출됩니다. "
						+ " : " + errorCode.toString());
			}
		});
		
		adLayout.addView(adView);
		
		// Bottom banner ads.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
    
	/**
	 * Reads information of Device using specific file.
	 * The file is given as the argument.
	 * 
	 * @param table - The file which want to read.
	 * @return String - The results of contents of the file.
	 */
	private String readDeviceInfo(String table) {
		AppLogger.log("SystemDetails", "FM", "ReadDeviceinfo() : ");
		
		// Starts empty, so on an IOException, for example when the process cannot start, the
		// caller gets an empty string or the lines read before the failure.
		String result = "";
		
		try {
			// Only the process's standard output is read; anything cat writes to standard error is
			// not part of the result.
			String[] args	= {"/system/bin/cat", table};
			ProcessBuilder pb		= new ProcessBuilder(args);
			Process process			= pb.start();
			InputStream in			= process.getInputStream();
			InputStreamReader isr	= new InputStreamReader(in);
			BufferedReader br		= new BufferedReader(isr);
			
			String str;
			// Each line is re-terminated with "\n", so the result always ends with a newline
			// unless the output was empty, in which case it stays "".
			while ((str = br.readLine()) != null) {
				result += new String(str);
				result += "\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads Information of Disk of Device.
	 * @return String - Disk informations.
	 */
	private String readDiskInfo2() {
		AppLogger.log("SystemDetails", "FM", "readDiskInfo()");
		
		String result = "";
		
		try {
			// df runs with no arguments, so the result is its default listing of mounted
			// filesystems, joined line by line as in readDeviceInfo.
			String[] args = {"/system/bin/df"};
			ProcessBuilder pb = new ProcessBuilder(args);
			Process process = pb.start();
			
			InputStream in = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			String str;
			while ((str = br.readLine()) != null) {
				result += new String(str);
				result += "\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads information of Platform of Device.
	 * Collect all the information about Java at the device using System.getProperty().
	 * 
	 * @return String - Java Informations.
	 */
	private String readPlatformInfo2() {
		AppLogger.log("SystemDetails", "FM", "readPlatformInfo()");
		
		// Replaces the shared buffer, so repeated calls never carry over lines from an earlier
		// report.
		platformInfo = new StringBuffer();
		
		// Each call adds one line of the form "label : value"; here label and key are the same
		// string, so a line reads "os.name : " followed by that property's value.
		appendProperty("os.name", "os.name", platformInfo);
		appendProperty("os.version", "os.version", platformInfo);
		appendProperty("java.vendor.url", "java.vendor.url", platformInfo);
		appendProperty("java.version", "java.version", platformInfo);
		appendProperty("java.class.path", "java.class.path", platformInfo);
		appendProperty("java.class.version", "java.class.version", platformInfo);
		appendProperty("java.vendor", "java.vendor", platformInfo);
		appendProperty("java.home", "java.home", platformInfo);
		appendProperty("user.name", "user.name", platformInfo);
		appendProperty("user.home", "user.home", platformInfo);
		appendProperty("user.dir", "user.dir", platformInfo);
		
		return platformInfo.toString();
	}
	
	/**
	 * Appends the name of information and the value of the system property to buffer.
	 * 
	 * @param name - The label to be appended.
	 * @param key - The system property key.
	 * @param buffer - The buffer the line is appended to.
	 */
	private void appendProperty(String name, String key, StringBuffer buffer) {
		buffer.append(name);
		buffer.append(" : ");
		// StringBuffer.append of a null String writes "null", so a property the runtime lacks
		// shows as "key : null".
		buffer.append(System.getProperty(key));
		buffer.append("\n");
	}
	
	/**
	 * Reads Information of screen of Device.
	 * It uses the class DisplayMetrics.
	 * 
	 * @return String - The Information of screen of Device.
	 */
	private String readScreenInfo2() {
		AppLogger.log("SystemDetails", "FM", "readScreenInfo()");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		String temp = "";
		// getMetrics fills the empty DisplayMetrics in place with the default display's values, so
		// the fields must be read only after this call.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// widthPixels and heightPixels are integers, while density, xdpi and ydpi are floats, so
		// the last three always print with a decimal point, such as "2.0".
		temp += "Width : " + String.valueOf(displaymetrics.widthPixels) + " pixels\n";
		temp += "Height : " + String.valueOf(displaymetrics.heightPixels) + " pixels\n";
		temp += "The Logical Density : " + String.valueOf(displaymetrics.density) + "\n";
		temp += "X Dimension : " + String.valueOf(displaymetrics.xdpi) + " dot/inch\n";
		temp += "Y Dimension : " + String.valueOf(displaymetrics.ydpi) + " dot/inch\n";
		
		return temp;
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling super, so the back key always closes this screen.
		finish();
	}
	
	/**
	 * Creates the Set of choices of MENU in layout of system_details.
	 * 
	 * @param menu - The reference for create specific menu.
	 * @return true - the set of menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item, id 1008, which onOptionsItemSelected maps to the recommendation screen;
		// returning true lets the menu be shown.
		AppLogger.log("SystemDetails", "FM", "onCreateOptionsMenu()");
		
		super.onCreateOptionsMenu(menu);
		
		// Menu items of Option.
		menu.add(Menu.NONE, 1008, 
				Menu.NONE, ActivityHelper.formatMenuTitle(
						getString(R.string.link_menu_recommend)));
		
		return true;
	}
	
	/**
	 * Called when MENU in system_details has continuous event to action.
	 * 
	 * @param item - The item over possible choices of MENU to select.
	 * @return true - The action of MENU has action event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();

		// Ids 1008 and 11 and the action-bar home button are handled here; every other id is
		// passed to the superclass.
		switch (itemId) {
		
		case 1008:
			AppLauncher.openRecommendation(this);
			return true;
			
		case 11:
			// A failure to start SmartAppsActivity is printed and swallowed, and the item still
			// counts as handled.
			try {
		    	 startActivity(new Intent(this, SmartAppsActivity.class));
		     } catch (Exception e) {
		    	 e.printStackTrace();
		     }
			return true;
		
		// The home button finishes the activity, the same as the back key.
		case android.R.id.home: {
			finish();
			return true;
		}
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppLogger.log("SystemDetails", "FM", "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AppLogger.log("SystemDetails", "FM", "onDestroy");
		
		// AdMob.
		try {
			// The banner is destroyed before super.onDestroy, and the reference is cleared so no
			// later call reaches a destroyed view.
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		AppLogger.log("SystemDetails", "FM", "onPause()");
 		
 		// Ads.
 		try {
			if (adView != null) {
				// Pauses the banner before the activity itself pauses.
				adView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
 		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppLogger.log("SystemDetails", "FM", "onResume");
		super.onResume();
		// The background is reset to white on every resume, not only at creation.
		mainLayout.setBackgroundColor(Color.WHITE);
		
		// Ads.
		try {
			if (adView != null) {
				// Resumes the banner after super.onResume, in the reverse order of onPause.
				adView.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onStart() {
		AppLogger.log("SystemDetails", "FM", "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AppLogger.log("SystemDetails", "FM", "onStop()");
		super.onStop();
	}
}
