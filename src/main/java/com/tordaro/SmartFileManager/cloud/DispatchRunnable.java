/*
 * Defers a call to one of six static handlers that each receive only the stored target object,
 * chosen by an integer mode the caller passes.
 */
package com.tordaro.SmartFileManager.cloud;

/**
 * Runs one of several single-argument callback handlers; {@code mode} selects which one.
 */
public final class DispatchRunnable implements Runnable {

    public final Object target;
    public final int    mode;

    /**
     * mode is not checked, so the caller must pass a target whose type matches the case for that
     * mode, or the cast in run() throws ClassCastException.
     */
    public DispatchRunnable(Object target, int mode) {
        this.mode   = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveAuthHelper.AuthCallback.handleAuthSuccess((GoogleDriveAuthHelper.AuthCallback) target);
                break;
            case 1:
                GoogleDriveAuthHelper.RefreshCallback.handleRefreshSuccess((GoogleDriveAuthHelper.RefreshCallback) target);
                break;
            case 2:
                GoogleDriveDialogHelper.CopySuccessHandler.invokeCopySuccessHandler((GoogleDriveDialogHelper.CopySuccessHandler) target);
                break;
            case 3:
                GoogleDriveDialogHelper.AuthStateHandler.handleAuthState((GoogleDriveDialogHelper.AuthStateHandler) target);
                break;
            case 4:
                GoogleDriveDialogHelper.FolderSelectionCallback.dispatchSuccess((GoogleDriveDialogHelper.FolderSelectionCallback) target);
                break;
            // Every mode outside 0 to 4 reaches this branch, not only 5, so a stray value such as
            // 9 treats target as a FolderExecutionResult.
            default: /* case 5 */
                GoogleDriveFileOperations.FolderExecutionResult.handleResult((GoogleDriveFileOperations.FolderExecutionResult) target);
                break;
        }
    }
}
