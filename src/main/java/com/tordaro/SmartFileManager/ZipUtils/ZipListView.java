/*
 * A ListView subclass with no behaviour of its own: its three constructors and its key handler all
 * pass straight through to ListView.
 */
package com.tordaro.SmartFileManager.ZipUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class ZipListView extends ListView
{
	public ZipListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public ZipListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ZipListView(Context context) 
	{
		super(context);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
}
