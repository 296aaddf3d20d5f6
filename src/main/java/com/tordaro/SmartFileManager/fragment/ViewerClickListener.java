/*
 * Stateless click listener that passes the clicked view to the card click handler of the features
 * showcase viewer adapter.
 */
package com.tordaro.SmartFileManager.fragment;

import android.view.View;

public final class ViewerClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        FeaturesShowcaseFragment.ViewerAdapter.handleCardClick(v);
    }
}
