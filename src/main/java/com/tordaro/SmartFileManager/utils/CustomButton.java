/*
 * A Button that swaps between two background drawables as it is touched. setBackgroundResources
 * stores both ids and shows the normal one, and onTouchEvent switches to the pressed one on
 * touch-down and back on release or cancel.
 */
package com.tordaro.SmartFileManager.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button 
{

	int normalResId;
	int pressedResId;
	public CustomButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public CustomButton(Context context) 
	{
		super(context);
	}
	
	/**
	 * Sets background image
	 * @param normalBg - drawable resource id shown normally
	 * @param pressedBg - drawable resource id shown while pressed
	 * 
	 */
	
	public final void setBackgroundResources(int normalBg, int pressedBg)
	{
		normalResId = normalBg;
		pressedResId = pressedBg;
		setBackgroundResource(normalResId);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

		super.onTouchEvent(event);
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setBackgroundResource(pressedResId);
            break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
            setBackgroundResource(normalResId);
            break;
		}
		invalidate();
		// Returning true regardless of the superclass result keeps this view receiving the rest of
		// the gesture, so the UP or CANCEL that restores the normal background reaches it.
		return true;
	}
	
}
