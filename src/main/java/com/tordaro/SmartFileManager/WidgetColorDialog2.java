/*
 * Lets the user pick one of nine fixed colors and stores it as an int under
 * PREFERENCE_WIDGET_COLOR2 in the app's shared preferences. onCreate loads the layout and looks up
 * the nine buttons. onResume paints a rounded color square beside each button and registers the
 * activity as their click listener. onClick maps the tapped button's id to its color, writes it
 * with saveColor and closes the activity, and WidgetProvider01 reads the same key to tint its
 * widget text.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class WidgetColorDialog2 extends Activity implements OnClickListener {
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
	 * Opened by the package name plus _preferences, which is the file
	 * PreferenceManager.getDefaultSharedPreferences returns, so the widget provider sees what is
	 * saved here.
	 */
	SharedPreferences preferences;
	/**
	 * Set in onResume from the stored color, defaulting to white when nothing has been saved; it
	 * is only logged.
	 */
	int savedColor;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_color_dialog);
		
		preferences = getSharedPreferences("com.tordaro.SmartFileManager_preferences", MODE_PRIVATE);

        // Each button c1 to c9 is paired with a color twice, once in onResume for the drawn swatch
        // and once in onClick for the saved value, so both lists must keep the same order.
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
	protected void onDestroy() {
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "onResume()");
		super.onResume();
		
		savedColor = preferences.getInt("PREFERENCE_WIDGET_COLOR2", Color.WHITE);
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "preferenceColor2 get: " + savedColor);
		// Swatches and click listeners are set on every resume, not once in onCreate, so the
		// buttons respond only after the first onResume.
		styleColorSwatch(colorButton1, Color.WHITE);
		styleColorSwatch(colorButton2, 0xFFFFA500);
		styleColorSwatch(colorButton3, Color.YELLOW);
		styleColorSwatch(colorButton4, Color.GREEN);
		styleColorSwatch(colorButton5, 0xFF4682B4);
		styleColorSwatch(colorButton6, Color.CYAN);
		styleColorSwatch(colorButton7, 0xFFEE82EE);
		styleColorSwatch(colorButton8, Color.RED);
		styleColorSwatch(colorButton9, Color.BLACK);
	}
	@Override
	protected void onStop() {
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "onStop()");
		super.onStop();
	}
	
	/** Draw a colored rectangle to the left of color swatch text. */
	private void styleColorSwatch(TextView swatch, int color) {
		PaintDrawable p = new PaintDrawable(color);
		p.setCornerRadius(8.0f);
		// setCompoundDrawables uses the drawable's existing bounds, so without this 100 by 100 box
		// the square would have zero size.
		p.setBounds(0, 0, 100, 100); // Size of swatch
		swatch.setCompoundDrawables(p, null, null, null);
		swatch.setOnClickListener(this);
	}

	//여기서 공통적으로 처리
	@Override
	public void onClick(View v) {
		// An id outside c1 to c9 matches no case, so the preference stays unchanged and the
		// activity stays open.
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
		AppLog.logFrom("WidgetColorDialog2", "SmartFileManager", "PREFERENCE_WIDGET_COLOR2 input : " + color);
	    Editor editor = preferences.edit();
        editor.putInt("PREFERENCE_WIDGET_COLOR2", color);
        // commit writes synchronously before it returns, so the new color is stored before onClick
        // calls finish.
        editor.commit();			
	}
}
