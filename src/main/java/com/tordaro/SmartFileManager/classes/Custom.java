/*
 * Holds one list entry's display data: an icon, title, size text, permission text, date text,
 * numeric size and a colour string. The values are read back through numbered getters in
 * constructor order. Only the icon can change after construction, from either a Drawable or a
 * Bitmap.
 */
package com.tordaro.SmartFileManager.classes;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Custom
{
    private static final String LOG_TAG1 = "Custom";
    private static final String LOG_TAG2 = "FM";
    private final String mDirColor;
    private final String mDate;
    private final String mPermission;
    private final String mSize;
    private final String mTitle;
    private final long mLongSize;
    private Drawable mIcon;

    public void setIcon(Drawable icon)
    {
        mIcon = icon;
    }

    /**
     * Parameters map in order: data01 to icon, data02 to title, data03 to size text, data04 to
     * permission, data05 to date, data06 to numeric size and data07 to the colour string. Each
     * getDataNN returns the same-numbered value.
     */
    public Custom(String dirName, Drawable data01, String data02, String data03,
                  String data04, String data05, long data06, String data07)
    {
        mIcon = data01;
        mTitle = data02;
        mSize = data03;
        mPermission = data04;
        mDate = data05;
        mLongSize = data06;
        mDirColor = data07;
    }

    public Drawable getData01()
    {
        return mIcon;
    }

    public String getData02()
    {
        return mTitle;
    }

    public String getData03()
    {
        return mSize;
    }

    public String getData04()
    {
        return mPermission;
    }

    public String getData05()
    {
        return mDate;
    }

    public long getData06()
    {
        return mLongSize;
    }

    public String getData07()
    {
        return mDirColor;
    }

    public Drawable getIcon()
    {
        return this.mIcon;
    }

    public void setIcon(Bitmap b)
    {
        // Wraps the bitmap in a new BitmapDrawable and replaces any previous icon; getIcon and
        // getData01 both return it.
        this.mIcon = new BitmapDrawable(b);
    }
}
