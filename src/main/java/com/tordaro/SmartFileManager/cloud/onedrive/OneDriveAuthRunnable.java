/*
 * Runs one of two static methods of OneDriveAuthHelper$1 against the stored helper: caseIdx 0
 * calls dispatchAuthSuccess, and every other value calls dispatchAuthFailure.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

/**
 * OneDriveAuthHelper$1의 작업 분리 래퍼
 */
public final class OneDriveAuthRunnable implements Runnable {
    public final int caseIdx;
    public final OneDriveAuthHelper$1 helper;

    public OneDriveAuthRunnable(OneDriveAuthHelper$1 helper, int caseIdx) {
        this.caseIdx = caseIdx;
        this.helper = helper;
    }

    @Override
    public final void run() {
        // There is no range check, so a negative or large index also takes the failure branch.
        switch (caseIdx) {
            case 0 -> OneDriveAuthHelper$1.dispatchAuthSuccess(helper);
            default -> OneDriveAuthHelper$1.dispatchAuthFailure(helper);
        }
    }
}
