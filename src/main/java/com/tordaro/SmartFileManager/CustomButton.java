/*
 * A Button that switches between two background drawables as it is touched and, when inflated from
 * XML with a non-null context, uses a font loaded from the app's assets. Both background ids stay
 * 0 until setBackgroundResources is called.
 */
package com.tordaro.SmartFileManager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button {
	private Typeface typeface;
	int normalBackground;
	int pressedBackground;
	
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context != null)
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NDT_Arial.ttf");
		if(typeface != null)
			setTypeface(typeface);
	}
	
	public CustomButton(Context context) {
		super(context);
	}
	
	/**
	 * Stores both ids and shows the normal drawable right away.
	 */
	public final void setBackgroundResources(final int id1 , final int id2) {
		this.normalBackground = id1;
		this.pressedBackground = id2;
		
		this.setBackgroundResource(this.normalBackground);			
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// Always returns true after the base handling, so this view consumes every touch sequence;
		// ACTION_MOVE keeps the pressed background until an up or cancel arrives.
		super.onTouchEvent(event);
		
    	switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundResource(this.pressedBackground);
			break;

		case MotionEvent.ACTION_UP:
			this.setBackgroundResource(this.normalBackground);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundResource(this.normalBackground);
			break;
		}
		
		invalidate(); 
		return true; 
	} 

	
}
