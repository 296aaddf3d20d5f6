/*
 * Looks up the views of one RecyclerView row once per holder, so binding code can set icon,
 * thumbnail, title, size, permission, date, checkbox and extension badge without repeated lookups.
 */
package com.tordaro.SmartFileManager.classes;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;

public class CustomViewHolder extends RecyclerView.ViewHolder
{
    public CheckBox mCheck;
    public TextView mDate;
    public ImageView mIcon;
    public View mExtBadge;
    public ImageView mExtOutline;
    public TextView mExtText;
    public TextView mPermission;
    public TextView mSize;
    public ImageView mThumbnail;
    public TextView mTitle;

    public CustomViewHolder(@NonNull View itemView)
    {
        super(itemView);
        // findViewById returns null for an id the inflated row lacks, so a row layout without the
        // badge views leaves those fields null.
        mThumbnail = itemView.findViewById(R.id.imageThumbnail);
        mIcon = itemView.findViewById(R.id.imageIcon);
        mTitle = itemView.findViewById(R.id.textTitle);
        mSize = itemView.findViewById(R.id.textSize);
        mPermission = itemView.findViewById(R.id.textPermission);
        mDate = itemView.findViewById(R.id.textDate);
        mCheck = itemView.findViewById(R.id.checkBox);
        mExtBadge = itemView.findViewById(R.id.fileExtBadge);
        mExtOutline = itemView.findViewById(R.id.fileExtOutline);
        mExtText = itemView.findViewById(R.id.fileExtText);
    }
}
