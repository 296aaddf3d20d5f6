package com.tordaro.SmartFileManager.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.FileManager;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FontFitTextView;

import helper.ActivityHelper;
import helper.AppLogger;
import helper.AppLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;

public class TextViewer extends AppCompatActivity implements View.OnClickListener {

	SharedPreferences prefs;
	LinearLayout contentLayout;
	TextView pathView;
	TextView contentView;
	/**
	 * Set in onCreate before LoadFileTask starts; it is read by both doInBackground and
	 * onPostExecute.
	 */
	String filePath;
	String dataUri;
	/**
	 * Written by doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
	 * after the background work has finished.
	 */
	String fileText;
	/**
	 * Created once per activity; readFile appends to it and returns its whole contents.
	 */
	StringBuffer fileContent = new StringBuffer();
	/**
	 * Kept as a field so readFile's finally block can close it.
	 */
	BufferedReader reader;
	
	// Preferences.
	boolean toastEnabled;
	String backgroundTheme;
	String fontSize;
	String typefaceName;
	boolean textStyleBold;
	boolean shakeEnabled;
	/**
	 * shakeValue and shakeAction are parsed from string preferences in onResume.
	 */
	int shakeValue;
	int shakeAction;
	
	LayoutInflater inflater;
	View titleView;
	
	Context appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		AppLogger.log("TextViewer", "FM", "onCreate()");
		
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.text_viewer);
		
		// for Custom ActionBar.
		getSupportActionBar().s(true);
		getSupportActionBar().t(true);
		getSupportActionBar().v(false);
		
		inflater = LayoutInflater.from(this);
        titleView = (View) inflater.inflate(
        		R.layout.actionbar_custom_title_for_activity, null);
        ((FontFitTextView)(titleView.findViewById(
        		R.id.acionbar_title))).setText(R.string.manifest_text_viewer);
        getSupportActionBar().setCustomView(titleView);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		contentLayout = (LinearLayout) this.findViewById(R.id.LinearLayout01);
		pathView = (TextView) this.findViewById(R.id.textPath);
		contentView = (TextView) this.findViewById(R.id.textViewer);
		contentView.setLinksClickable(false);
		
		try {
			// getData() is null when the intent carries no URI; the exception that follows is
			// caught below, a toast is shown and no load starts.
			dataUri = getIntent().getData().toString();
            
            if (dataUri.indexOf("file://") != - 1) {
            	dataUri = dataUri.substring(7);
            	dataUri = dataUri + "";
            }
            
            // Decoding turns escapes back into characters, so the example becomes "/sdcard/a
            // b.txt"; URLDecoder also turns "+" into a space.
            filePath = URLDecoder.decode(dataUri, "UTF-8");
            AppLogger.log("TextViewer", "FM", "strFilePath : " + filePath);
            // The argument array is not read by doInBackground.
            new LoadFileTask().execute(new String[] {"get"});
            
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), 
					"Error occured!", Toast.LENGTH_SHORT).show();
		}
		
		// For Horizontal Text View.
		final HorizontalScrollView hsv = (HorizontalScrollView)this.findViewById(
				R.id.horizontalScrollView01);
		// Scrolls to the right edge 100 ms later, after layout has had time to run; this happens
		// even if loading never started.
		hsv.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100L);
		
		appContext = this.getApplicationContext();
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Creates the choices set of Menu in layout of TextViewer.
	 * @param menu
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppLogger.log("TextViewer", "FM", "onCreateOptionsMenu()");
		
		super.onCreateOptionsMenu(menu);
		
		// Item 2 opens FileManager and item 1008 the recommendation screen, both dispatched in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, 2, Menu.NONE, ActivityHelper.formatMenuTitle(
				getString(R.string.menu_file_manager)))
				.setIcon(R.drawable.file32);
		
		menu.add(Menu.NONE, 1008, Menu.NONE, ActivityHelper.formatMenuTitle(
				getString(R.string.link_menu_recommend)));
		
		return (true);
	}
	
	/**
	 * Called when choices in MENU is selected.
	 * 
	 * @param item - The items of choices in MENU
	 * @return true - choices in menu are selected.
	 * @return super - choices in menu are not selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppLogger.log("TextViewer", "FM", "onOptionsItemSelected()");

		int itemId = item.getItemId();
		
		switch (itemId) {
		case 2:
			ActivityHelper.startActivity(this, new Intent(
					this, FileManager.class));
			return true;
			
		case 1008:
			AppLauncher.openRecommendation(this);
			return true;
			
		case 11:
			try {
		    	startActivity(new Intent(TextViewer.this, SmartAppsActivity.class));
		    
		    } catch (Exception e) {
		    	 e.printStackTrace();
		    }
			return true;
			
		case android.R.id.home: {
			finish();
			return true;
		}
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Returns the file's text decoded in the detected charset, with each line followed by the line
	 * separator; errors are printed, and whatever was read so far is returned.
	 */
	public String readFile(File file) {
		
		// Detection reads the file in chunks of 4096 bytes.
		byte[] detectBuf = new byte[4096];
        chardet.EncodingDetector detector;
    	
		try {
            String strFile = file.toString();
            FileInputStream fi = new FileInputStream(strFile);
            
            // (1) Detect encoding
            detector = new chardet.EncodingDetector(null);
            int len;
            
            // Stops at end of file or once the detector reports done; the chunk read in the same
            // test that finds it done is not fed.
            while ((len = fi.read(detectBuf)) > 0 && !detector.isDone()) {
                // (2) Feed data until the detector is done
            	detector.handleData(detectBuf, 0, len);
            }
            
            // (3) Notify the end of data
            detector.dataEnd();
                
            // (4) Get the detected charset, falling back to UTF-8
            String detectedCharset = detector.getDetectedCharset();
            if (detectedCharset != null) {
            	AppLogger.log("TextViewer", "FM", "Detected encoding = " + detectedCharset);
            } else {
            	AppLogger.log("TextViewer", "FM", "Detected encoding is return NULL");
            	// When the detector gives no result, the text is decoded as UTF-8.
            	detectedCharset = "UTF-8";
            }
                
            // (5) Reset before reuse!
            detector.reset();
    		
            // A new FileInputStream reopens the file at its first byte, because the detection
            // stream has already been advanced.
            reader = new BufferedReader(new InputStreamReader(
            		new FileInputStream(file), detectedCharset));
			
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so each line gets the platform separator back; a
				// last line that had none also gains one.
				fileContent.append(line).append(System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				// Closing reader runs whether reading succeeded or failed.
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileContent.toString();
	}
	
	/**
	 * Runs readFile off the main thread; onPreExecute and onPostExecute run on the main thread
	 * around it, so the dialog is shown before reading and dismissed after.
	 */
	private class LoadFileTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Built with the activity as its context when the task object is created in onCreate, on
		 * the main thread.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				TextViewer.this);
		private String errorMessage = null;
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setMessage(getString(R.string.dialog_loading_short));
				progressDialog.show();
			
			} catch (InflateException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(String... as) {
			
			try {
				File file = new File(filePath);
		        fileText = readFile(file);
		        
			} catch (IllegalArgumentException e) {
				errorMessage = e.getMessage();
				cancel(true);
			}
			// The return value is not used by onPostExecute; the text travels through the fileText
			// field instead.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			if (errorMessage != null) {
				Toast.makeText(TextViewer.this, errorMessage, 
						Toast.LENGTH_SHORT).show();
			}
			
			try {
				// Both views are set even when reading failed, in which case the content view gets
				// empty or partial text.
				pathView.setText(filePath);
				contentView.setText(fileText);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// No view id is handled, so every click falls through to the default case.
		switch (view.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		AppLogger.log("TextViewer", "FM", "onDestroy()");
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		AppLogger.log("TextViewer", "FM", "onResume()");
		
		super.onResume();
		
		toastEnabled = prefs.getBoolean("PREFERENCE_TOAST", true);
		backgroundTheme = prefs.getString(
				"PREFERENCE_BACKGROUND_THEME", "A");
		fontSize = prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
		
		// Font and its size & shape of Text.
		typefaceName = prefs.getString("PREFERENCE_TYPEFACE", "default");
		textStyleBold = prefs.getBoolean("PREFERENCE_TEXTSTYLE", false);
		
		shakeEnabled = prefs.getBoolean("PREFERENCE_SHAKE_USE", false);
		// Both shake preferences are stored as strings and must parse as integers, or
		// Integer.parseInt throws NumberFormatException.
		shakeValue = Integer.parseInt(prefs.getString(
				"PREFERENCE_SHAKE_VALUE", "1500"));
		shakeAction = Integer.parseInt(prefs.getString(
				"PREFERENCE_SHAKE_ACTION", "7"));
		
		contentLayout.setBackgroundColor(Color.WHITE);
		
		// Only "monospace", "sans_serif" and "serif" are matched; any other name, including the
		// default "default", uses sans-serif. In every branch the bold flag chooses between BOLD
		// and NORMAL.
		if (typefaceName.equals("monospace")) {
			if (textStyleBold) {
				contentView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			} else {
				contentView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			}
		} else if (typefaceName.equals("sans_serif")) {
			if (textStyleBold) {
				contentView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			} else {
				contentView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
		} else if (typefaceName.equals("serif")) {
			if (textStyleBold) {
				contentView.setTypeface(Typeface.SERIF, Typeface.BOLD);
			} else {
				contentView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
			}
		} else {
			
			if (textStyleBold) {
				contentView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			} else {
				contentView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
		}
	}
	
	@Override
	protected void onStart() {
		AppLogger.log("TextViewer", "FM", "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AppLogger.log("TextViewer", "FM", "onStop()");
		
		super.onStop();
	}
}
