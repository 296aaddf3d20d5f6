/*
 * Click listener bound to one search history row. It keeps the row's view holder and history item.
 * On click it calls the holder's item click handler when the type is 0, or its delete handler for
 * any other type.
 */
package com.tordaro.SmartFileManager.fragment;

import android.view.View;

import com.tordaro.SmartFileManager.util.SearchHistoryManager;

public final class SearchHistoryItemClickListener implements View.OnClickListener {
    public final int taskType;
    public final GlobalSearchFragment.SearchHistoryAdapter.ViewHolder holder;
    public final SearchHistoryManager.HistoryItem item;

    /**
     * Type is the last constructor parameter. Any value other than 0 makes the click go to the
     * delete handler instead of the item handler.
     */
    public SearchHistoryItemClickListener(GlobalSearchFragment.SearchHistoryAdapter.ViewHolder holder, SearchHistoryManager.HistoryItem item, int type) {
        this.taskType = type;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int type = taskType;
        SearchHistoryManager.HistoryItem item = this.item;
        GlobalSearchFragment.SearchHistoryAdapter.ViewHolder holder = this.holder;

        switch (type) {
            case 0:
                GlobalSearchFragment.SearchHistoryAdapter.ViewHolder.handleItemClick(holder, item, v);
                return;
            default:
                GlobalSearchFragment.SearchHistoryAdapter.ViewHolder.handleDeleteClick(holder, item, v);
                return;
        }
    }
}
