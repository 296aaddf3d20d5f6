/*
 * A WebView that turns on built-in zoom while hiding the on-screen zoom buttons. Each constructor
 * calls initZoomControls. On API 11 and later it simply disables the buttons. On older versions it
 * looks up getZoomButtonsController by reflection and keeps the controller, which onTouchEvent
 * then hides after every touch.
 */
package com.tordaro.SmartFileManager.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class TordaRoWebView extends WebView {

	public TordaRoWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initZoomControls();
	}
	
	public TordaRoWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initZoomControls();
	}

	public TordaRoWebView(Context context) 
	{
		super(context);
		initZoomControls();
	}
	
	private ZoomButtonsController zoomController;
            
	@TargetApi(11)
	private void initZoomControls(){
        getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            getSettings().setDisplayZoomControls(false);
        }
        else
        {
	       	 try{
	        	// Any exception during lookup or invocation is swallowed and leaves zoomController
	        	// null, so onTouchEvent then skips the hiding step.
	        	Method getZoomButtonsController = getClass().getMethod("getZoomButtonsController", new Class[0]);
	
	        	zoomController = (ZoomButtonsController) getZoomButtonsController.invoke(this, new Object[0]);
	        } catch (Exception exception) {
	        }
        }

    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

	    // Hiding happens only after the superclass has handled the touch, and its result is
	    // returned unchanged.
	    boolean retValue = super.onTouchEvent(ev);

	    if (zoomController != null)
	    {
		     zoomController.setVisible(false);
		     zoomController.getZoomControls().setVisibility(View.GONE);
	    }
	    return retValue;
	}
}
