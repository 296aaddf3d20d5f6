/*
 * Same nine-color picker as WidgetColorDialog2, but it saves the choice under
 * PREFERENCE_WIDGET_COLOR3, which WidgetProvider01 uses for the widget text that shows the storage
 * sizes. onCreate loads the shared widget_color_dialog layout and finds the buttons. onResume
 * draws each swatch and hooks up the clicks. A click stores the mapped color through saveColor and
 * then finishes the activity.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class WidgetColorDialog3 extends Activity implements OnClickListener {
	private Button	colorButton1;
	private Button	colorButton2;
	private Button	colorButton3;
	private Button	colorButton4;
	private Button	colorButton5;
	private Button	colorButton6;
	private Button	colorButton7;
	private Button	colorButton8;
	private Button	colorButton9;
	
	/**
	 * Named as the package name plus _preferences, which matches the default preferences file the
	 * widget provider reads.
	 */
	SharedPreferences preferences;
	/**
	 * Read on each resume with white as the default when no color has been chosen yet; used only
	 * for the log line.
	 */
	int savedColor;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.logFrom("WidgetColorDialog3", "SmartFileManager", "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_color_dialog);
		
		preferences = getSharedPreferences("com.tordaro.SmartFileManager_preferences", MODE_PRIVATE);
		
		Intent intent = getIntent();
		intent.getStringExtra("widget_color_01");
		
        // The swatch color set in onResume and the color saved in onClick for each of these
        // buttons must stay in step, or the user would save a color other than the one shown.
        colorButton1 = (Button) findViewById(R.id.c1);
        colorButton2 = (Button) findViewById(R.id.c2);
        colorButton3 = (Button) findViewById(R.id.c3);
        colorButton4 = (Button) findViewById(R.id.c4);
        colorButton5 = (Button) findViewById(R.id.c5);
        colorButton6 = (Button) findViewById(R.id.c6);
        colorButton7 = (Button) findViewById(R.id.c7);
        colorButton8 = (Button) findViewById(R.id.c8);
        colorButton9 = (Button) findViewById(R.id.c9);
	}
	
	@Override
	protected void onPause() {
		AppLog.logFrom("WidgetColorDialog3", "SmartFileManager", "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppLog.logFrom("WidgetColorDialog3", "SmartFileManager", "onResume()");
		super.onResume();
		
		savedColor = preferences.getInt("PREFERENCE_WIDGET_COLOR3", Color.WHITE);
		AppLog.logFrom("WidgetColorDialog3", "SmartFileManager", "preferenceColor2 get: " + savedColor);
		// The activity itself becomes every button's listener here, so taps do nothing until the
		// first onResume has run.
		styleColorSwatch(colorButton1, Color.WHITE);
		styleColorSwatch(colorButton2,0xFFFFA500);
		styleColorSwatch(colorButton3, Color.YELLOW);
		styleColorSwatch(colorButton4, Color.GREEN);
		styleColorSwatch(colorButton5, 0xFF4682B4);
		styleColorSwatch(colorButton6, Color.CYAN);
		styleColorSwatch(colorButton7, 0xFFEE82EE);
		styleColorSwatch(colorButton8, Color.RED);
		styleColorSwatch(colorButton9, Color.BLACK);
	}
	
	/** Draw a colored rectangle to the left of color swatch text. */
	private void styleColorSwatch(TextView swatch, int color) {
		PaintDrawable p = new PaintDrawable(color);
		p.setCornerRadius(8.0f);
		// Bounds must be given before setCompoundDrawables, which does not size the drawable
		// itself; 100 by 100 is the swatch size in pixels.
		p.setBounds(0, 0, 100, 100); // Size of swatch
		swatch.setCompoundDrawables(p, null, null, null);
		swatch.setOnClickListener(this);
	}

	//여기서 공통적으로 처리
	@Override
	public void onClick(View v) {
		// Only the nine swatch ids are handled; any other view id leaves both the preference and
		// the activity untouched.
		switch (v.getId()) {
		case R.id.c1:
			saveColor(Color.WHITE);
			finish();
			break;
		case R.id.c2:
			saveColor(0xFFFFA500);
			finish();
			break;
		case R.id.c3:
			saveColor(Color.YELLOW);
			finish();
			break;
		case R.id.c4:
			saveColor(Color.GREEN);
			finish();
			break;
		case R.id.c5:
			saveColor(0xFF4682B4);
			finish();
			break;
		case R.id.c6:
			saveColor(Color.CYAN);
			finish();
			break;
		case R.id.c7:
			saveColor(0xFFEE82EE);
			finish();
			break;
		case R.id.c8:
			saveColor(Color.RED);
			finish();
			break;
		case R.id.c9:
			saveColor(Color.BLACK);
			finish();
			break;
		}
	}
	
	private void saveColor(int color) {
		AppLog.logFrom("WidgetColorDialog3", "SmartFileManager", "PREFERENCE_WIDGET_COLOR3 input : " + color);
	    Editor editor = preferences.edit();
        editor.putInt("PREFERENCE_WIDGET_COLOR3", color);
        // commit blocks until the value is written, so the widget provider can read the new color
        // as soon as the dialog has closed.
        editor.commit();			
	}
}
