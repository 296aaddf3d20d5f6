/*
 * Carries a OneDriveDialogHelper$4 and a message into a Runnable; when run, it passes both to one
 * of two static rename result methods on that class.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

//  Passes a message to the OneDriveDialogHelper$4 callback selected by the operation code.
//    case 0: OneDriveDialogHelper$4.postRenameSuccess(helper, message)
//    other:  OneDriveDialogHelper$4.postRenameError(helper, message)
public final class OneDriveDialogHelperStringTask implements Runnable {

    public final int opcode;
    public final OneDriveDialogHelper$4 helper;
    public final String message;

    public OneDriveDialogHelperStringTask(OneDriveDialogHelper$4 helper,
                                          String message, int opcode) {
        this.opcode = opcode;
        this.helper = helper;
        this.message = message;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        String message = this.message;
        OneDriveDialogHelper$4 helper = this.helper;
        // Here opcode 0 is the success path, the reverse of the folder-name task; any other value,
        // negative included, reaches postRenameError.
        switch (opcode) {
            case 0:
                OneDriveDialogHelper$4.postRenameSuccess(helper, message);
                return;
            default:
                OneDriveDialogHelper$4.postRenameError(helper, message);
                return;
        }
    }
}
