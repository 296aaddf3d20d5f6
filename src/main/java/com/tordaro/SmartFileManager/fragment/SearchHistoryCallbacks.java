/*
 * Implements both the item click and item delete listener interfaces of the search history list
 * for one GlobalSearchFragment. It forwards the clicked or deleted history string to the
 * fragment's static handlers.
 */
package com.tordaro.SmartFileManager.fragment;

public final class SearchHistoryCallbacks implements GlobalSearchFragment.SearchHistoryAdapter.OnHistoryItemClickListener, GlobalSearchFragment.SearchHistoryAdapter.OnHistoryItemDeleteListener {
    public final GlobalSearchFragment fragment;

    public SearchHistoryCallbacks(GlobalSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(String str) {
        GlobalSearchFragment.handleHistoryClick(this.fragment, str);
    }

    @Override
    public void onDelete(String str) {
        GlobalSearchFragment.deleteHistoryItem(this.fragment, str);
    }
}
