/*
 * Lets the user pick one of nine swatch colors and stores it as an int under
 * PREFERENCE_WIDGET_COLOR3 in the default shared preferences. onCreate inflates the
 * widget_color_dialog layout and looks up buttons c1 to c9. onResume then paints a rounded colored
 * square beside each button and registers this activity as its click listener, so clicks are
 * handled only after the first resume. onClick maps the clicked id back to the color that button
 * was painted with, saves it and closes the activity.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordaro.SmartFileManager.Utils.DebugLog;

public class WidgetColorDialogContents extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	/**
	 * Loaded in onResume; it falls back to white when no color has been saved yet.
	 */
	int selectedColor;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;

    // 어떤 버튼이 눌렸는지 파악해서 일치하는 색상을 save하고 닫음.
    @Override
    public void onClick(View v) {
        // A click on any view other than c1 to c9 matches no case and leaves the activity open.
        switch (v.getId())
        {
            case R.id.c1:    //White
            	saveColor(Color.WHITE);
            	finish();
            	break;
            case R.id.c2:    //Orange
            	// The same literal paints button2 in onResume; the saved color and the swatch must
            	// be changed together.
            	saveColor(Color.parseColor("#ffa500"));
            	finish();
            	break;
            case R.id.c3:    //Yellow
            	saveColor(Color.YELLOW);
            	finish();
            	break;
            case R.id.c4:    //Green
            	saveColor(Color.GREEN);
            	finish();
            	break;
            case R.id.c5:    //Steel Blue
            	saveColor(Color.parseColor("#4682b4"));
            	finish();
            	break;
            case R.id.c6:    //Cyan
            	saveColor(Color.CYAN);
            	finish();
            	break;
            case R.id.c7:    //Violet
            	saveColor(Color.parseColor("#ee82ee"));
            	finish();
            	break;
            case R.id.c8:    //Red
            	saveColor(Color.RED);
            	finish();
            	break;
            case R.id.c9:    //Light Blue
            	saveColor(Color.parseColor("#8cc6ff"));
            	finish();
            	break;
        }
    }

    /**
     * commit writes synchronously before finish() runs in onClick; its boolean result is ignored.
     */
    private void saveColor(int c) {
    	DebugLog.log("WidgetColorDialog3", "PREFERENCE_WIDGET_COLOR3 input : " + c);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("PREFERENCE_WIDGET_COLOR3", c);
        ed.commit();
    }

    //original color grid
    private void styleSwatch(TextView t, int c) {
        // defines your rectangle
        PaintDrawable swatch = new PaintDrawable(c);
        // defines it roughly as rounded
        swatch.setCornerRadius(8);
        // sets your bounds
        swatch.setBounds(0, 0, 100, 100);
        // add it to your button
        t.setCompoundDrawables(swatch, null, null, null);
        // The listener is attached here rather than in onCreate, so it is set again on each
        // resume.
        t.setOnClickListener(this);
    }	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DebugLog.log("WidgetColorDialog3", "onCreate()");
        super.onCreate(savedInstanceState);
        // 타이틀 없애기.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.widget_color_dialog);
        
        // 초기화.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // 전달된 Intent 받기.
        Intent intent = getIntent();
        // intent로 string data를 가져옴.
        String color_01 = intent.getStringExtra("widget_color_01");
        
        // Each id must resolve to a Button in widget_color_dialog; otherwise the cast throws
        // ClassCastException and a missing id leaves the field null.
        button1 = (Button)findViewById(R.id.c1);
        button2 = (Button)findViewById(R.id.c2);
        button3 = (Button)findViewById(R.id.c3);
        button4 = (Button)findViewById(R.id.c4);
        button5 = (Button)findViewById(R.id.c5);
        button6 = (Button)findViewById(R.id.c6);
        button7 = (Button)findViewById(R.id.c7);
        button8 = (Button)findViewById(R.id.c8);
        button9 = (Button)findViewById(R.id.c9);
    }  
    
    @Override
	protected void onPause() {
		DebugLog.log("WidgetColorDialog3", "onPause()");
		super.onPause();
	}

	@Override
    protected void onResume() {
    	DebugLog.log("WidgetColorDialog3", "onResume()");
        super.onResume();
        selectedColor = prefs.getInt("PREFERENCE_WIDGET_COLOR3", Color.WHITE);
        DebugLog.log("WidgetColorDialog3", "preferenceColor2" + " get: " + selectedColor);
        
        // The order here must line up with the cases in onClick: button N is painted with the same
        // color that case cN saves.
        styleSwatch(button1, Color.WHITE);
        styleSwatch(button2, Color.parseColor("#ffa500"));
        styleSwatch(button3, Color.YELLOW);
        styleSwatch(button4, Color.GREEN);
        styleSwatch(button5, Color.parseColor("#4682b4"));
        styleSwatch(button6, Color.CYAN);
        styleSwatch(button7, Color.parseColor("#ee82ee"));
        styleSwatch(button8, Color.RED);
        styleSwatch(button9, Color.parseColor("#8cc6ff"));
    }
}
