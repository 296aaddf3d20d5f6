/*
 * Shows a text file in a scrolling view. onCreate turns the intent's data URI into a decoded local
 * path in filePath, then hands loading to a TextLoadTask. readTextFile guesses the charset from
 * the file's leading bytes and reads the whole file, line by line, into the shared contents
 * buffer. onResume re-reads the display preferences every time the activity returns to the front,
 * and applies a typeface, a bold style and a pixel font size to textView. The navigation bar, its
 * image and title, the back key and the third menu entry all close the activity with the same fade
 * transition.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.p;
import com.tordaro.SmartFileManager.Utils.DebugLog;
import com.tordaro.SmartFileManager.Utils.MenuActions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import encoding.detection.core.CharsetDetector;

public class TextViewer extends Activity implements View.OnClickListener {
	
	/**
	 * Assigned in onCreate and read in onResume; the lifecycle always runs onCreate first, so
	 * onResume can use it without a null check.
	 */
	SharedPreferences prefs;
	
	boolean toastEnabled;
	LinearLayout mainLayout;
	TextView textView;
	String pendingText;
	
	String fileUri;
	String filePath;
	
	TextView pathView;
	
	String typefaceName;
    boolean textStyleBold;
    
    boolean shakeEnabled;
    int shakeAction;
    int shakeValue;
    
	/**
	 * Result buffer for readTextFile, which appends each decoded line to it and returns its whole
	 * contents.
	 */
	StringBuffer contents = new StringBuffer();
	
	/**
	 * Kept as a field so the finally block in readTextFile can close whichever reader was opened.
	 */
	BufferedReader reader;
	
	String backgroundTheme;
	String fontSize;
	
	// tab 처리용 변수.
	ImageView navImage;
	TextView titleView;
	LinearLayout navLayout;
	
	/**
	 * Reads the file in two passes: a detection pass over the leading 4096-byte chunks, then a
	 * full read with the detected charset. Every exception is only printed, so a failure returns
	 * whatever was appended before it, which may be an empty string.
	 */
	public final String readTextFile(File path)
	{
		try{
			byte[] buffer = new byte[4096];
			FileInputStream detectStream = new FileInputStream(path.toString());
			CharsetDetector detector = new CharsetDetector();
			
			// 파일 앞부분으로 인코딩 판별.
			int read;
			// read runs before isDone is checked, so once the detector is done one more chunk is
			// read and dropped. For example, a 10000-byte file is fed as 4096, 4096 and 1808 bytes
			// unless detection finishes sooner.
			while ((read = detectStream.read(buffer)) > 0 && !detector.isDone()){
				detector.handleData(buffer, read);
			}
			// dataEnd lets the detector settle on a guess from the bytes it was given;
			// getDetectedCharset is read only after this call.
			detector.dataEnd();
			
			String encoding = detector.getDetectedCharset();
			if(encoding != null){
				DebugLog.log("TextViewer", "Detected encoding = " + encoding);
			} else {
				DebugLog.log("TextViewer", "Detected encoding is return NULL");
				encoding = "UTF-8";
			}
			detector.reset();
			
			// Opens a fresh stream from offset zero, so the bytes used for detection are decoded
			// again as text.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
			
			String text = null;
			// repeat until all lines are read
			while ((text = reader.readLine()) != null){
				// readLine strips each line terminator and the platform separator is appended
				// instead. As a result CRLF input becomes the device separator, and the text
				// always ends with a separator, even when the file does not.
				contents.append(text)
				.append(System.getProperty("line.separator"));
			}
		} catch(FileNotFoundException e){
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			try{
				if(reader != null){
					reader.close();
				}
			} catch (IOException e){
				e.printStackTrace();
			}
		}
		return contents.toString();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.linearNavi:
		case R.id.imageNavi:
		case R.id.textTitle:
			this.finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.log("TextViewer", "onCreate()");
		super.onCreate(savedInstanceState);
		
		// 타이틀바 숨김.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // requestWindowFeature above must come before this call, because Android rejects window
	    // feature requests once content has been set.
	    setContentView(R.layout.text_viewer);
	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    // tab처리 부분.
	    navImage = (ImageView)findViewById(R.id.imageNavi);
	    titleView = (TextView)findViewById(R.id.textTitle);
	    navLayout = (LinearLayout)findViewById(R.id.linearNavi);
	    // div 공통처리
	    navImage.setOnClickListener(this);
	    titleView.setOnClickListener(this);
	    navLayout.setOnClickListener(this);
	    // tab처리 부분 끝.
	    
	    mainLayout = (LinearLayout) this.findViewById(R.id.LinearLayout01);
	    pathView = (TextView)findViewById(R.id.textPath);
	    textView = (TextView)findViewById(R.id.textViewer);
        textView.setLinksClickable(false);
	    
	    try{
	    	// If the intent carries no data URI, getData() returns null and the
	    	// NullPointerException lands in the catch below.
	    	fileUri = getIntent().getData().toString();

			if (fileUri.indexOf("file://") != -1)
			{
				// "file://" 접두어 제거.
				String strTemp2 = "";
				strTemp2 = strTemp2 + fileUri.substring(7);
				fileUri = strTemp2;
			}
			// Besides percent escapes, URLDecoder also turns '+' into a space, using the platform
			// default charset.
			filePath = URLDecoder.decode(fileUri);		
	    	
            DebugLog.log("TextViewer", "strFilePath : " + filePath);
            
            // 파일 읽기는 백그라운드 작업에서 처리.
	    	new TextLoadTask(this, (byte) 0).execute(new String[]{"get"});
    	}
    	catch(Exception e)
    	{
			// Any failure while resolving the path shows only this generic toast; no text is
			// loaded.
			Toast.makeText(getApplicationContext(), "Error occured!", Toast.LENGTH_SHORT).show();
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DebugLog.log("TextViewer", "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu);
		// Item ids 2, 3 and 4 must match the cases in onOptionsItemSelected.
		menu.add(0, 2, 0, R.string.menu_file_manager).setIcon(R.drawable.file32);
		menu.add(0, 3, 1, R.string.menu_settings).setIcon(R.drawable.ic_menu_preferences);
		menu.add(0, 4, 2, R.string.menu_back).setIcon(R.drawable.ic_menu_back);
		
		return true;
	}

	@Override
	protected void onDestroy() {
		DebugLog.log("TextViewer", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		DebugLog.log("TextViewer", "onOptionsItemSelected()");
		// True reports the item as handled; unknown ids fall to the default case, which defers to
		// the superclass result.
		boolean result = true;
		switch(item.getItemId()){
			case 2:
				MenuActions.openActivity(this, new Intent(this, FileManager.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			case 3:
				MenuActions.openActivity(this, new Intent(this, Settings.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			case 4:
				this.finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onResume() {
		DebugLog.log("TextViewer", "onResume()");
		super.onResume();
        
		float fontSizeF;
		
        // Read on every resume rather than once, so values changed while the activity was in the
        // background take effect on return.
        toastEnabled = prefs.getBoolean("PREFERENCE_TOAST", true);
        backgroundTheme = prefs.getString("PREFERENCE_BACKGROUND_THEME", "A");
        fontSize = prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
        typefaceName = prefs.getString("PREFERENCE_TYPEFACE", "default");
        textStyleBold = Boolean.valueOf(prefs.getBoolean("PREFERENCE_TEXTSTYLE", false));
        shakeEnabled = prefs.getBoolean("PREFERENCE_SHAKE_USE", false);
        shakeValue = Integer.parseInt(prefs.getString("PREFERENCE_SHAKE_VALUE", "1500"));
        shakeAction = Integer.parseInt(prefs.getString("PREFERENCE_SHAKE_ACTION", "7"));
        
		// 배경색 변경.
        mainLayout.setBackgroundColor(Color.WHITE);

        // font 변경. default는 마지막에 따로 처리.
        if(typefaceName.equals("monospace"))
        {
        	if(textStyleBold)
            	textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        	else
            	textView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        }
        else if(typefaceName.equals("sans_serif"))
        {
        	if(textStyleBold)
            	textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        	else
            	textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        else if(typefaceName.equals("serif"))
        {
        	if(textStyleBold)
            	textView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        	else
            	textView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        }
        else // default 처리.
        {
        	// Both "default" and any unrecognised name end up in this branch, which gives the same
        	// result as "sans_serif".
        	if(textStyleBold)
            	textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        	else
            	textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
 
        // 폰트 사이즈 변경.
		try
		{
			// Every branch below overwrites this value. Any stored size other than the five
			// listed, including the default "15", uses list_content_font_size_03, the same as
			// "14".
			fontSizeF = 15;
			
	        if(fontSize.equals("10"))
	        {
	        	// getDimension returns a size already scaled to pixels for the screen density,
	        	// which is why the text size is set with COMPLEX_UNIT_PX below.
	        	fontSizeF = getResources().getDimension(R.dimen.list_content_font_size_01);
	        }
	        else if(fontSize.equals("12"))
        	{
	        	fontSizeF = getResources().getDimension(R.dimen.list_content_font_size_02);
        	}
	        else if(fontSize.equals("14"))
	        {
	        	fontSizeF = getResources().getDimension(R.dimen.list_content_font_size_03);
	        }
	        else if(fontSize.equals("16"))
	        {
	        	fontSizeF = getResources().getDimension(R.dimen.list_content_font_size_04);
	        }
	        else if(fontSize.equals("18"))
	        {
	        	fontSizeF = getResources().getDimension(R.dimen.list_content_font_size_05);
	        }
	        else
	        {
	        	fontSizeF = getResources().getDimension(R.dimen.list_content_font_size_03);
	        }
			
				DebugLog.log("TextViewer", "list_content_font_size_01, list_content_font_size_02 :" + fontSizeF);
	
			// pixel 단위로 설정.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fontSizeF);
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void onStart() {
		DebugLog.log("TextViewer", "onStart()");
		super.onStart();
		p.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		DebugLog.log("TextViewer", "onStop()");
		super.onStop();
		p.a((Context) this).a();
	}
}
