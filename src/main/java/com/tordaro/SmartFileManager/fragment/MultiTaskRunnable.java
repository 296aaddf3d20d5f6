/*
 * Handles deferred calls that need two arguments besides the target. When it runs, it casts
 * target, firstArg and secondArg according to the selector. It then forwards to a static helper on
 * the features showcase, global search adapter, Google Drive, LAN share or OneDrive fragment
 * classes. Values 0 to 4 pick a case, and any other value goes to the OneDrive search success
 * handler.
 */
package com.tordaro.SmartFileManager.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tordaro.SmartFileManager.smb.SmbTransferTask;

import java.util.List;

/**
 * Runs one of several deferred fragment callbacks, chosen by taskType.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Here the type comes last, after the owner and the two parameters.
     */
    public MultiTaskRunnable(Object owner, Object param1, Object param2, int type) {
        this.taskType = type;
        this.target = owner;
        this.firstArg = param1;
        this.secondArg = param2;
    }

    @Override
    public final void run() {
        int type = taskType;

        switch (type) {
            case 0:
                // Case 0 reorders the fields: the view is firstArg, the feature item is secondArg,
                // and the fragment is the target.
                FeaturesShowcaseFragment.handleFeatureClick((View) this.firstArg, (FeaturesShowcaseFragment.FeatureItem) this.secondArg, (FeaturesShowcaseFragment) this.target);
                return;
            case 1:
                // In case 1 the target slot holds a String, not an owning object, and it is passed
                // first along with the ImageView and Drawable.
                GlobalSearchFragment.SearchResultsAdapter.setIconIfTagMatches((String) this.target, (ImageView) this.firstArg, (Drawable) this.secondArg);
                return;
            case 2:
                // Case 2 passes the adapter, the String held in firstArg, and the ImageView held
                // in secondArg.
                GlobalSearchFragment.SearchResultsAdapter.loadApkIconFromPackage((GlobalSearchFragment.SearchResultsAdapter) this.target, (String) this.firstArg, (ImageView) this.secondArg);
                return;
            case 3:
                // Search success cases pass the result List and a String together, as do case 3
                // and the OneDrive default.
                GoogleDriveFragment.SearchCallback.runOnSearchSuccess((GoogleDriveFragment.SearchCallback) this.target, (List) this.firstArg, (String) this.secondArg);
                return;
            case 4:
                LanShareFragment.TransferListener.runTransferFailed((LanShareFragment.TransferListener) this.target, (SmbTransferTask) this.firstArg, (String) this.secondArg);
                return;
            default:
                OneDriveFragment.SearchCallback.handleSuccess((OneDriveFragment.SearchCallback) this.target, (List) this.firstArg, (String) this.secondArg);
                return;
        }
    }
}
