/*
 * Click listener for one row of the trash list. It keeps the row's view holder and trash item. A
 * click goes to the restore handler for type 0, the delete handler for type 1, or the item's own
 * click handler for any other type.
 */
package com.tordaro.SmartFileManager.fragment;

import android.view.View;

import com.tordaro.SmartFileManager.trash.TrashManager;

public final class TrashItemClickListener implements View.OnClickListener {
    public final int taskType;
    public final TrashFragment.TrashAdapter.ViewHolder holder;
    public final TrashManager.TrashItem item;

    /**
     * Type is the last argument. Values outside 0 and 1 are not rejected; they fall through to the
     * item click handler.
     */
    public TrashItemClickListener(TrashFragment.TrashAdapter.ViewHolder holder, TrashManager.TrashItem item, int type) {
        this.taskType = type;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int type = taskType;
        TrashManager.TrashItem item = this.item;
        TrashFragment.TrashAdapter.ViewHolder holder = this.holder;

        switch (type) {
            case 0:
                TrashFragment.TrashAdapter.ViewHolder.handleRestoreClick(holder, item, v);
                return;
            case 1:
                TrashFragment.TrashAdapter.ViewHolder.handleDeleteClick(holder, item, v);
                return;
            default:
                TrashFragment.TrashAdapter.ViewHolder.handleItemClick(holder, item, v);
                return;
        }
    }
}
