/*
 * Defers one Google Drive auth outcome: type 0 reports failure to the stored AuthCallback, and any
 * other value reports success.
 */
package com.tordaro.SmartFileManager.fragment;

public final class GoogleDriveRunnable implements Runnable {
    public final int taskType;
    public final GoogleDriveFragment.AuthCallback target;

    /**
     * This constructor takes the target before the type, unlike the dispatchers in this package
     * that take the type first.
     */
    public GoogleDriveRunnable(GoogleDriveFragment.AuthCallback target, int type) {
        this.taskType = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int type = taskType;
        GoogleDriveFragment.AuthCallback target = this.target;

        switch (type) {
            case 0:
                GoogleDriveFragment.AuthCallback.runOnAuthFailure(target);
                return;
            default:
                GoogleDriveFragment.AuthCallback.runOnAuthSuccess(target);
                return;
        }
    }
}
