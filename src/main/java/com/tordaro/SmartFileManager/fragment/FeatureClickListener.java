/*
 * Click listener that stores an owner, a payload and a selector. On click it forwards the clicked
 * view to either a features showcase card handler or a global search result handler.
 */
package com.tordaro.SmartFileManager.fragment;

import android.view.View;

import com.tordaro.SmartFileManager.classes.FileData;

/**
 * Click listener that forwards to a feature card or a search result, chosen by taskType.
 */
public final class FeatureClickListener implements View.OnClickListener {
    public final int taskType;
    public final Object target;
    public final Object argument;

    public FeatureClickListener(int type, Object owner, Object feature) {
        this.taskType = type;
        this.target = owner;
        this.argument = feature;
    }

    @Override
    public final void onClick(View v) {
        int type = taskType;

        // Type 0 goes to the features showcase. Every other value treats target as a search result
        // view holder and argument as a FileData.
        switch (type) {
            case 0:
                // The stored fields are passed in a different order: the view, then the feature
                // item, then the fragment.
                FeaturesShowcaseFragment.pressFeatureCard(v, (FeaturesShowcaseFragment.FeatureItem) this.argument, (FeaturesShowcaseFragment) this.target);
                break;
            default:
                GlobalSearchFragment.SearchResultsAdapter.ViewHolder.handleItemClick((GlobalSearchFragment.SearchResultsAdapter.ViewHolder) this.target, (FileData) this.argument, v);
                break;
        }
    }
}
