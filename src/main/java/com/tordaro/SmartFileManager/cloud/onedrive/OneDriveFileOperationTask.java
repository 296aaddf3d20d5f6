/*
 * Holds the upload callback, its dialog, a string and a file. When run, it hands all four to
 * either the upload success method or the upload error method of OneDriveFileOperations$5.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

//  Invokes the upload result handler selected by the operation code.
//    case 0: OneDriveFileOperations$5.handleUploadSuccess(callback, dialog, param2, param3)
//    other:  OneDriveFileOperations$5.handleUploadError(callback, dialog, param2, param3)
public final class OneDriveFileOperationTask implements Runnable {

    public final int opcode;
    public final OneDriveFileOperations$5 callback;
    public final AlertDialog dialog;
    public final String text;
    public final File file;

    /**
     * The string and file go into text and file, which run reads back as param2 and param3 in the
     * same order for both outcomes.
     */
    public OneDriveFileOperationTask(OneDriveFileOperations$5 callback,
                                     AlertDialog dialog,
                                     String param2, File param3,
                                     int opcode) {
        this.opcode = opcode;
        this.callback = callback;
        this.dialog = dialog;
        this.text = param2;
        this.file = param3;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        File param3 = this.file;
        String param2 = this.text;
        AlertDialog dialog = this.dialog;
        OneDriveFileOperations$5 callback = this.callback;
        // Both branches receive identical arguments; only opcode 0 picks success, and every other
        // value, negative included, picks the error handler.
        switch (opcode) {
            case 0:
                OneDriveFileOperations$5.handleUploadSuccess(
                        callback, dialog, param2, param3);
                return;
            default:
                OneDriveFileOperations$5.handleUploadError(
                        callback, dialog, param2, param3);
                return;
        }
    }
}
