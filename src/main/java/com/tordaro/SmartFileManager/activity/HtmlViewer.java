/*
 * Displays a web page or local HTML file, named by the launching intent's data URI, in an embedded
 * WebView, and shows the decoded path in a scrollable line above it. onCreate sets up the custom
 * action-bar title and reads the URI. On a fresh start it loads the URI; after recreation it
 * rebuilds the WebView from the bundle that onSaveInstanceState filled. Link taps stay inside the
 * same WebView, and the back key walks its history before the activity closes. onResume rereads
 * display preferences each time the screen returns and paints the layout white.
 */
package com.tordaro.SmartFileManager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.FileManager;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fileutils.TordaRoWebView;
import com.tordaro.SmartFileManager.util.FontFitTextView;

import common.ActivityHelper;
import common.AppLauncher;
import common.AppLogger;

import java.net.URLDecoder;

public class HtmlViewer extends AppCompatActivity implements
		View.OnClickListener {
	
	final int zero = (int) 0;
	final String urlAddressKey = "URLADDRESS";

	StringBuffer buffer = new StringBuffer();
	
	// Variables for Preference
	SharedPreferences prefs;	// Preference
	boolean toastEnabled;
	String backgroundTheme;
	String fontSize;
	String typeface;
	boolean textStyleEnabled;
	boolean shakeEnabled;
	int shakeAction;
	int shakeValue;
	
	LinearLayout layout;
	TextView pathText;
	TordaRoWebView webView;
	LayoutInflater inflater;
	View actionBarView;
	
	// common fields
	Context appContext;
	
    @Override
    public void onBackPressed() {
        finish();
    }
	
	
    /**
     * Keeps navigation inside this viewer: every link the page follows is loaded into the same
     * WebView, and returning true tells the WebView the load was handled, so no outside browser is
     * asked to open it. The pages visited this way build the history that onKeyDown steps back
     * through.
     */
    private class UrlLoadingClient extends WebViewClient {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);
           return true;         
    	}
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		
		}
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	AppLogger.debug("HtmlViewer","FM", "onCreate()");
        
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.html_viewer);
    	
    	// custom actionbar margin set
        getSupportActionBar().s(true);
        getSupportActionBar().t(true);
        getSupportActionBar().v(false);
        
        // custom actionbar change
        inflater = LayoutInflater.from(this);
        actionBarView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
        FontFitTextView tv = (FontFitTextView) actionBarView.findViewById(R.id.acionbar_title);
        tv.setText(R.string.manifest_html_viewer);
        getSupportActionBar().q(actionBarView);
		
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // get a reference to the LinearLayout and the path textview
        layout = (LinearLayout) findViewById(R.id.LinearLayout01);
        pathText = (TextView) findViewById(R.id.textPath);
        
        

        try {
        	// get the intent data
        	Intent intent = getIntent();
        	
        	String fileName = intent.getData().toString();
        	if(fileName.indexOf("file://") != -1) {
        		fileName = "" + fileName.substring(7);
        	}
        	String filePath = URLDecoder.decode(fileName, "UTF-8");
            
        	// set title as filename
        	AppLogger.debug("HtmlViewer","FM", "filePath : " + filePath);
        	// The label shows the decoded path, while the WebView is given the raw URI string from
        	// the intent.
        	pathText.setText(filePath);
        	
        	webView = (TordaRoWebView) findViewById(R.id.webview);
        	// Attached before the first loadUrl, so links in the initial page already go through
        	// UrlLoadingClient.
        	webView.setWebViewClient(new UrlLoadingClient());

        	WebSettings ws = webView.getSettings();
        	// Scripts in the shown page are allowed to run, and the page opens at the close zoom
        	// level.
        	ws.setJavaScriptEnabled(true);
        	ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        	// A null bundle means a fresh start, so the page comes from the intent. Otherwise the
        	// WebView's page and history are rebuilt from what onSaveInstanceState stored, and the
        	// URI is not loaded again.
        	if (savedInstanceState == null) {

        		// first creation
        		AppLogger.debug("HtmlViewer","FM", "Bundle savedInstanceState is null.");

        		// get the URI...
        		Uri uri = intent.getData();

        		if (uri == null) {
        			AppLogger.warn("HtmlViewer","FM", "uri null");
        		}

        		AppLogger.debug("HtmlViewer","FM", uri.toString());
        		// show the web page...
        		AppLogger.debug("HtmlViewer","FM", "Load url");
        		webView.loadUrl(uri.toString());

        	} else {

        		AppLogger.debug("HtmlViewer","FM", "Bundle savedInstanceState is NOT null.");

        		// toArray reuses this one-slot array when the bundle has at most one key. A bundle
        		// with no keys therefore still reports length 1 with a null entry, while a bundle
        		// with three keys gets a new three-slot array.
        		String state[] = {"temp"};

        		// check the saved state
        		state = savedInstanceState.keySet().toArray(state);
        		int length = state.length;

        		AppLogger.debug("HtmlViewer","FM", "Bundle size: " + String.valueOf(length));

        		for (int i = 0; i < length; i++) {
        			AppLogger.debug("HtmlViewer","FM", "Bundle contents: " + state[i]);
        		}

        		// load and show the old web archive
        		AppLogger.debug("HtmlViewer","FM", "Load up old webview");
        		// Relies on onSaveInstanceState having written the WebView state into this same
        		// bundle.
        		webView.restoreState(savedInstanceState);
        	}

        } catch (Exception e) {
        	
        	// Any failure in the block above, from a missing URI to a failed decode, ends here
        	// with a short toast, and the activity stays open.
        	Toast.makeText(getApplicationContext(), "Error occured!", Toast.LENGTH_SHORT).show();
        	
        }
        
		// make the scrollview to let last view be visible completely 
        final HorizontalScrollView e = (HorizontalScrollView) findViewById(R.id.horizontalScrollView01);   
    	// Delayed 100 ms so the path text has been laid out first. Scrolling fully right then
    	// shows the end of a long path, usually the file name.
    	e.postDelayed(new Runnable() {
    		
    		@Override
    		public void run() {                    
    			e.fullScroll(View.FOCUS_RIGHT);               
    		}
    	}, 100L);
    	
    	appContext = getApplicationContext();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		AppLogger.debug("HtmlViewer","FM", "onCreateOptionsMenu()");
		
		super.onCreateOptionsMenu(menu);

		// Ids 2 and 1008 are the values onOptionsItemSelected switches on, so they must stay in
		// step with the cases there.
		menu.add(0, 2, 0, ActivityHelper.label(getString(R.string.menu_file_manager))).setIcon(R.drawable.file32);
		menu.add(0, 1008, 0, ActivityHelper.label(getString(R.string.link_menu_recommend)));
		
		return true;
	}
	
	@Override
    protected void onDestroy() {
    	
    	AppLogger.debug("HtmlViewer","FM", "onDestroy()");
    	super.onDestroy();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key first steps back through pages opened inside the WebView. Only when there
		// is no history does the event fall through to the default handling, which leads to
		// onBackPressed closing the viewer.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.canGoBack()) {
				
	            Log.d("web keydown", "Go back to previous webpage");
	            webView.goBack();
	            
	            return true;
			}
		}

        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		AppLogger.debug("HtmlViewer","FM", "onOptionsItemSelected()");
		
		switch (item.getItemId()) {

			case android.R.id.home:
				
				// close this viewer
		        finish();
		        return true;
		        
			// Menu.FIRST is 1, so this case matches item id 11.
			case Menu.FIRST + 10:
				
		        try {
		        	
		        	// show Program List
		        	Intent intent = new Intent(HtmlViewer.this, SmartAppsActivity.class);
					startActivity(intent);
		        	
		        } catch (Exception ex) {
		        	
		        	ex.printStackTrace();
		        }

				return true;
		        
			case 1008:
				
				// recommend this app
				AppLauncher.shareApp(this);
				return true;
		        
			case 2:
				
				// to file manager
				ActivityHelper.open(this, new Intent(HtmlViewer.this, FileManager.class));
		        return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
    @Override
    protected void onResume() {
    	
    	AppLogger.debug("HtmlViewer","FM", "onResume()");
    	super.onResume();
    	
    	// set preference data
    	toastEnabled = prefs.getBoolean("PREFERENCE_TOAST", true);
    	// Preferences are read on every resume rather than once in onCreate, so changes made
    	// elsewhere apply when the user comes back. prefs must already be set, which onCreate does
    	// before the first onResume.
    	backgroundTheme = prefs.getString("PREFERENCE_BACKGROUND_THEME", "A");
    	fontSize = prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
    	typeface = prefs.getString("PREFERENCE_TYPEFACE", "default");
    	textStyleEnabled = prefs.getBoolean("PREFERENCE_TEXTSTYLE", false);
    	
    	// handling the shaking event
    	shakeEnabled = prefs.getBoolean("PREFERENCE_SHAKE_USE", false);
    	// Integer.parseInt throws NumberFormatException if the stored string is not a whole
    	// number, for example "1.5".
    	shakeValue = Integer.parseInt(prefs.getString("PREFERENCE_SHAKE_VALUE", "1500"));
    	// default "7" 7th menu
    	shakeAction = Integer.parseInt(prefs.getString("PREFERENCE_SHAKE_ACTION", "7"));
    	
    	// white background
    	layout.setBackgroundColor(Color.WHITE);
    }

	/**
	 * Stores the WebView's page and back/forward history in the bundle before the superclass saves
	 * view state. onCreate reads it back through restoreState when the bundle is non-null.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
       
       // save the web archive...
		webView.saveState(outState);
    	super.onSaveInstanceState(outState);
    	
   }
	
	@Override
	protected void onStart() {

		AppLogger.debug("HtmlViewer","FM", "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {

		AppLogger.debug("HtmlViewer","FM", "onStop()");
		super.onStop();
	}
}
