/*
 * Defers one static call chosen by caseIdx, casting the untyped target to the class the chosen
 * method expects.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

/**
 * 단일 메서드 호출을 위한 Runnable 래퍼.
 * 각 케이스: 0=dispatchAuthSuccess(h4), 1=postAuthSuccess(d1), 그 외=invokeOnCreatedFinish(s1)
 */
public final class OneDriveMultiRunnable implements Runnable {
    public final int caseIdx;
    public final Object target;

    public OneDriveMultiRunnable(Object target, int caseIdx) {
        this.caseIdx = caseIdx;
        this.target = target;
    }

    @Override
    public final void run() {
        // A target whose type doesn't match caseIdx throws ClassCastException when run, not when
        // constructed; any index other than 0 or 1 takes the OneDriveService$1 branch.
        switch (caseIdx) {
            case 0 -> OneDriveAuthHelper$4.dispatchAuthSuccess((OneDriveAuthHelper$4) target);
            case 1 -> OneDriveDialogHelper$1.postAuthSuccess((OneDriveDialogHelper$1) target);
            default -> OneDriveService$1.invokeOnCreatedFinish((OneDriveService$1) target);
        }
    }
}
