/*
 * Runs one of two static OneDriveDialogHelper$9 methods for a folder name. The helper, the name
 * and the opcode are fixed at construction, so the call can run later wherever the Runnable is
 * posted.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

//  Passes the folder name to the OneDriveDialogHelper$9 callback selected by the operation code.
//    case 0: OneDriveDialogHelper$9.postCreateFolderError(helper, folderName)
//    other:  OneDriveDialogHelper$9.postCreateFolderSuccess(helper, folderName)
public final class OneDriveDialogHelperNameTask implements Runnable {

    public final int opcode;
    public final OneDriveDialogHelper$9 helper;
    public final String folderName;

    public OneDriveDialogHelperNameTask(OneDriveDialogHelper$9 helper,
                                        String folderName, int opcode) {
        this.opcode = opcode;
        this.helper = helper;
        this.folderName = folderName;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        String folderName = this.folderName;
        OneDriveDialogHelper$9 helper = this.helper;
        // Only opcode 0 selects the error method; every other value, negative ones included, falls
        // to the success method.
        switch (opcode) {
            case 0:
                OneDriveDialogHelper$9.postCreateFolderError(helper, folderName);
                return;
            default:
                OneDriveDialogHelper$9.postCreateFolderSuccess(helper, folderName);
                return;
        }
    }
}
