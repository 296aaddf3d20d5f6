/*
 * Defers an AuthFileTestHandler outcome for one path: mode 0 calls handleSuccess and any other
 * mode calls handleError, both with the stored path.
 */
package com.tordaro.SmartFileManager.cloud;

public final class GoogleDriveFileRunnable implements Runnable {

    public final int    mode;
    public final GoogleDriveFileOperations.AuthFileTestHandler helper;
    public final String path;

    public GoogleDriveFileRunnable(GoogleDriveFileOperations.AuthFileTestHandler helper, String path, int mode) {
        this.mode   = mode;
        this.helper = helper;
        this.path   = path;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveFileOperations.AuthFileTestHandler.handleSuccess(helper, path);
                break;
            // Any non-zero mode takes the error route, and path is passed unchanged in both cases,
            // null included.
            default: /* case 1 */
                GoogleDriveFileOperations.AuthFileTestHandler.handleError(helper, path);
                break;
        }
    }
}
