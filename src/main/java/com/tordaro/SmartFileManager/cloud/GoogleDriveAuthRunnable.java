/*
 * Defers a verify result on a GoogleDriveAuthHelper.AthVerifyCallback: mode 0 runs its success
 * handler, and any other mode runs its error handler.
 */
package com.tordaro.SmartFileManager.cloud;

public final class GoogleDriveAuthRunnable implements Runnable {

    public final int    mode;
    public final GoogleDriveAuthHelper.AthVerifyCallback helper;

    public GoogleDriveAuthRunnable(GoogleDriveAuthHelper.AthVerifyCallback helper, int mode) {
        this.mode   = mode;
        this.helper = helper;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveAuthHelper.AthVerifyCallback.handleVerifySuccess(helper);
                break;
            // Any non-zero mode runs the error path, not only 1.
            default: /* case 1 */
                GoogleDriveAuthHelper.AthVerifyCallback.handleVerifyError(helper);
                break;
        }
    }
}
