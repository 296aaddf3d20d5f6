/*
 * Shows a read-only report of the device: Java system properties, the output of /system/bin/cat
 * over a series of /proc files, the output of /system/bin/df, and the default display's metrics,
 * each placed in its own TextView during onCreate. All reads run synchronously on the calling
 * thread before the ad banner is set up, so the screen is filled once and not refreshed while the
 * activity is open. onCreate also picks one of two ad views from the stored ad-kind preference.
 * onResume reapplies the background theme each time the activity returns, and onDestroy releases
 * whichever ad view was created.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.daum.adam.publisher.AdView;

public class AndroidSystemInfo extends Activity  implements View.OnClickListener {

	SharedPreferences prefs;
	LinearLayout mainLayout;
	TextView osInfoView;
	TextView versionView;
	TextView cpuInfoView;
	TextView memInfoView;
	TextView diskInfoView;
	TextView screenInfoView;
	
	TextView devicesView;
	TextView filesystemsView;
	TextView swapsView;
	TextView interruptsView;
	TextView ioPortsView;
	TextView partitionsView;
	TextView vmstatView;
	TextView netlinkView;
	TextView uptimeView;

	String adKind;
	String adKindPreference;
	long adUpdatedTime;
	String backgroundTheme;

	// Daum AD
	private AdView daumAdView = null;
	// Google AD
	private com.google.ads.AdView googleAdView = null;
	
	/**
	 * Static, so it is shared by every instance of the activity; readPlatformInfo replaces it with
	 * a new buffer on each call before filling it.
	 */
	private static StringBuffer systemInfoBuffer;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes ahead of
		// super.onCreate and setContentView; the icon drawable can only be applied after the
		// layout exists.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_system_info);
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon128);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);

		// layout
		CustomButton buttonBackFcurentDirectory = (CustomButton) findViewById(R.id.buttonBack);
		// onClick acts only on this button's id, and every other view id is ignored.
		buttonBackFcurentDirectory.setOnClickListener(this);
		buttonBackFcurentDirectory.setBackgroundResources(R.drawable.btn_small_normal, R.drawable.btn_small_pressed);
		
		osInfoView = (TextView) findViewById(R.id.View01);
		versionView = (TextView) findViewById(R.id.View02);
		cpuInfoView = (TextView) findViewById(R.id.View03);
		memInfoView = (TextView) findViewById(R.id.View04);
		diskInfoView = (TextView) findViewById(R.id.View05);
		screenInfoView = (TextView) findViewById(R.id.View06);
		
		devicesView = (TextView) findViewById(R.id.View07);
		filesystemsView = (TextView) findViewById(R.id.View08);
		swapsView = (TextView) findViewById(R.id.View09);
		interruptsView = (TextView) findViewById(R.id.View10);
		ioPortsView = (TextView) findViewById(R.id.View11);
		partitionsView = (TextView) findViewById(R.id.View12);
		vmstatView = (TextView) findViewById(R.id.View13);
		netlinkView = (TextView) findViewById(R.id.View14);
		uptimeView = (TextView) findViewById(R.id.View15);

		// Each call below blocks until its command or lookup finishes; a command that fails to
		// start leaves its view with an empty string rather than stopping the activity.
		osInfoView.setText(readPlatformInfo());
		versionView.setText(readDeviceInfo("/proc/version"));
		cpuInfoView.setText(readDeviceInfo("/proc/cpuinfo"));
		memInfoView.setText(readDeviceInfo("/proc/meminfo"));
		diskInfoView.setText(readDiskInfo2());
		screenInfoView.setText(readScreenInfo());

		devicesView.setText(readDeviceInfo("/proc/devices"));
		filesystemsView.setText(readDeviceInfo("/proc/filesystems"));
		swapsView.setText(readDeviceInfo("/proc/swaps"));
		interruptsView.setText(readDeviceInfo("/proc/interrupts"));
		ioPortsView.setText(readDeviceInfo("/proc/ioports"));
		partitionsView.setText(readDeviceInfo("/proc/partitions"));
		vmstatView.setText(readDeviceInfo("/proc/vmstat"));
		netlinkView.setText(readDeviceInfo("/proc/net/netlink"));
		uptimeView.setText(readDeviceInfo("/proc/uptime"));

		// get previous ad kind.  default is AdmobAd		
		adKindPreference = prefs.getString("PREFERENCE_AD_KIND", "3");
		adUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
		// The stored kind defaults to "3" when it was never set; adUpdatedTime is only read and
		// logged here.
		adKind = adKindPreference;
		
		AppLog.write("AndroidSystemInfo", "SmartFileManager","preferenceAdKind : " + adKindPreference);
		AppLog.write("AndroidSystemInfo", "SmartFileManager","preferenceAdUpdatedTime : " + adUpdatedTime);
 
		// draw ad
		if(adKind.equals("1") == false &&
				adKind.equals("3") == true) {
			// Reached only when adKind is "3", because a value equal to "3" can never equal "1";
			// any other value, such as "1" or "2", takes the else branch.
			AppLog.write("AndroidSystemInfo", "SmartFileManager","AD initAdmob()");
			// Google ad Setup
			LinearLayout ll = (LinearLayout)this.findViewById(R.id.adWholeLayout);
			// This banner is built in code and appended to adWholeLayout, unlike the else branch,
			// which uses a view already declared in the layout.
			googleAdView = new com.google.ads.AdView(this,
														 com.google.ads.AdSize.b,
														 "YOUR_ADMOB_PUBLISHER_ID");										
			// Add the adView to it
			ll.addView(googleAdView);
			com.google.ads.AdRequest adRequest = new com.google.ads.AdRequest();
			// Initiate a generic request to load it with an ad
			googleAdView.loadAd(adRequest);
		}else{
			AppLog.write("AndroidSystemInfo", "SmartFileManager","AD initAdam()");
			// Daum ad setup
			daumAdView = (AdView) this.findViewById(R.id.adview);
		    daumAdView.a(2);
		    daumAdView.a(new AdListenerDaum(this)); 
		    daumAdView.a(new IntentAdListener(this));
		    daumAdView.a(new BannerClickListener(this));
	        daumAdView.a(new AdReceiverHandler(this));
	        daumAdView.a(new AdEventHandler(this));

	        daumAdView.a("YOUR_ADAM_CLIENT_ID");
		    daumAdView.a(20);
		    daumAdView.a(net.daum.adam.publisher.n.FLIP_HORIZONTAL);
		    daumAdView.setVisibility(AdView.VISIBLE);
		}

	}

	@Override
	 protected void onDestroy() {
		AppLog.write("AndroidSystemInfo", "SmartFileManager","onDestroy");
		super.onDestroy();
		
		 // super.onDestroy runs first; then both ad fields are cleared, and only the
		 // layout-declared view gets a call before its reference is dropped.
		 if(daumAdView != null){
			 daumAdView.g();
			 daumAdView = null;
		 }		
		 if(googleAdView != null){
			 googleAdView = null;
		 }
	}

	@Override
	protected void onResume() {
		AppLog.write("AndroidSystemInfo", "SmartFileManager","onResume");
		super.onResume();
		// Read on every resume, so a theme changed elsewhere takes effect when the user comes
		// back; A to F map to drawables b01 to b06, G makes the background transparent, and any
		// other value falls back to b01.
		backgroundTheme = prefs.getString("PREFERENCE_BACKGROUND_THEME", "A");

		if(backgroundTheme.equals("A")) {
			mainLayout.setBackgroundResource(R.drawable.b01);		
		} else if(backgroundTheme.equals("B")) {
			mainLayout.setBackgroundResource(R.drawable.b02);		
		} else if(backgroundTheme.equals("C")) {
			mainLayout.setBackgroundResource(R.drawable.b03);		
		} else if(backgroundTheme.equals("D")) {
			mainLayout.setBackgroundResource(R.drawable.b04);		
		} else if(backgroundTheme.equals("E")) {
			mainLayout.setBackgroundResource(R.drawable.b05);		
		} else if(backgroundTheme.equals("F")) {
			mainLayout.setBackgroundResource(R.drawable.b06);		
		} else if(backgroundTheme.equals("G")) {
			mainLayout.setBackgroundColor(Color.TRANSPARENT);		
		}else{
			mainLayout.setBackgroundResource(R.drawable.b01);		
		}
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.buttonBack:
			finish();			
			break;
		default :
			break;
		}
	}

	
	/**
	 * Runs /system/bin/df with no arguments and joins every line of its standard output, each
	 * followed by a newline, so lines "A" and "B" give "A\nB\n". Standard error is not read, so a
	 * run that only prints errors returns an empty string; an IOException while starting or
	 * reading also leaves whatever text was gathered so far.
	 */
	private static String readDiskInfo2() {
		AppLog.write("AndroidSystemInfo", "SmartFileManager","readDiskInfo()");
		String result = "";
		String daString = "/system/bin/df";

		try {
			String[] daStringArray = new String[] { daString };
			ProcessBuilder daProcessBuilder = new ProcessBuilder(daStringArray);
			java.lang.Process daProcess;

			daProcess = daProcessBuilder.start();
			InputStream daInputStream = daProcess.getInputStream();
			InputStreamReader daInputStreamReader = new InputStreamReader(daInputStream);
			BufferedReader daBufferedReader = new BufferedReader(daInputStreamReader);

			String daLine = "";

			while ((daLine = daBufferedReader.readLine()) != null) {
				result = result + (new String(daLine) + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Passes fileName to /system/bin/cat as a single argument with no shell involved, and returns
	 * the file's text with each line newline-terminated. For a missing or unreadable file cat
	 * writes only to standard error, which is not read, so the result is then empty.
	 */
	private static String readDeviceInfo(String fileName) {
		AppLog.write("AndroidSystemInfo", "SmartFileManager","ReadDeviceinfo() : " );
		String result = "";
		String daString = "/system/bin/cat";

		try {
			String[] daStringArray = new String[] { daString, fileName };
			ProcessBuilder daProcessBuilder = new ProcessBuilder(daStringArray);
			java.lang.Process daProcess;

			daProcess = daProcessBuilder.start();
			InputStream daInputStream = daProcess.getInputStream();
			InputStreamReader daInputStreamReader = new InputStreamReader(
					daInputStream);
			BufferedReader daBufferedReader = new BufferedReader(
					daInputStreamReader);

			String daLine = "";

			while ((daLine = daBufferedReader.readLine()) != null) {
				result = result + (new String(daLine) + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Writes eleven "name : value" lines into the shared static buffer and returns its text; a
	 * property that is not set shows as "null", because StringBuffer.append renders a null String
	 * that way.
	 */
	private String readPlatformInfo() {
		AppLog.write("AndroidSystemInfo", "SmartFileManager","readPlatformInfo()");
		systemInfoBuffer = new StringBuffer();
		appendSystemProperty("os.name", "os.name", systemInfoBuffer);
		appendSystemProperty("os.version", "os.version", systemInfoBuffer);
		appendSystemProperty("java.vendor.url", "java.vendor.url", systemInfoBuffer);
		appendSystemProperty("java.version", "java.version", systemInfoBuffer);
		appendSystemProperty("java.class.path", "java.class.path", systemInfoBuffer);
		appendSystemProperty("java.class.version", "java.class.version", systemInfoBuffer);
		appendSystemProperty("java.vendor", "java.vendor", systemInfoBuffer);
		appendSystemProperty("java.home", "java.home", systemInfoBuffer);
		appendSystemProperty("user.name", "user.name", systemInfoBuffer);
		appendSystemProperty("user.home", "user.home", systemInfoBuffer);
		appendSystemProperty("user.dir", "user.dir", systemInfoBuffer);
		return systemInfoBuffer.toString();
	}

	/**
	 * Values come from the default display's metrics. For example, a 480x800 screen with density
	 * 1.5 gives "Width : 480 pixels", "Height : 800 pixels" and "The Logical Density : 1.5".
	 */
	private String readScreenInfo() {
		AppLog.write("AndroidSystemInfo", "SmartFileManager","readScreenInfo()");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width=dm.widthPixels;
		int height=dm.heightPixels;
		float f=dm.density;
		float dx=dm.xdpi;
		float dy=dm.ydpi;
		String tem="";
		tem+="Width : "+String.valueOf(width)+" pixels\n";
		tem+="Height : "+String.valueOf(height)+" pixels\n";
		tem+="The Logical Density : "+String.valueOf(f)+"\n";
		tem+="X Dimension : "+String.valueOf(dx)+" dot/inch\n";
		tem+="Y Dimension : "+String.valueOf(dy)+" dot/inch\n";

		return tem;
	}

	
	/**
	 * The label and the property key are separate parameters, but every caller here passes the
	 * same string for both.
	 */
	private static void appendSystemProperty(String description, String property, StringBuffer sb) {
		sb.append(description);
		sb.append(" : ");
		sb.append(System.getProperty(property));
		sb.append("\n");
	}

}
