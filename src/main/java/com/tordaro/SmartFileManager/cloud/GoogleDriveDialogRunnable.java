/*
 * Defers the auth result of a GoogleDriveDialogHelper.AuthSuccessHandler: mode 0 calls its success
 * handler and any other mode calls its failure handler.
 */
package com.tordaro.SmartFileManager.cloud;

public final class GoogleDriveDialogRunnable implements Runnable {

    public final int    mode;
    public final GoogleDriveDialogHelper.AuthSuccessHandler helper;

    public GoogleDriveDialogRunnable(GoogleDriveDialogHelper.AuthSuccessHandler helper, int mode) {
        this.mode   = mode;
        this.helper = helper;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveDialogHelper.AuthSuccessHandler.invokeAuthSuccessHandler(helper);
                break;
            // Every mode except 0 reaches this branch, so a caller must pass exactly 0 to report
            // success.
            default: /* case 1 */
                GoogleDriveDialogHelper.AuthSuccessHandler.invokeAuthFailureHandler(helper);
                break;
        }
    }
}
