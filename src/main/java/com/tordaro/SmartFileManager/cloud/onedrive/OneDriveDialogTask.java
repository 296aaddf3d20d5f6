/*
 * Packs a target object, a view or dialog, one argument and an opcode into a Runnable; run casts
 * the untyped fields to the types the chosen static method needs and calls it. The first
 * constructor serves opcodes 0 to 5, where the second field is a ProgressBar or AlertDialog, both
 * of which are KeyEvent.Callback. The second constructor fixes opcode 6 for share results. Types
 * are checked only when run executes, so a mismatched pairing of opcode and objects surfaces there
 * as a ClassCastException rather than at construction.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.cloud.CloudFile;

//  Invokes the OneDrive dialog or file operation callback selected by the operation code.
//    case 0: OneDriveDialogHelper$11.postErrorToast(target, (ProgressBar) self, (String) argument)
//    case 1: OneDriveDialogHelper$2.postUserProfileError(target, (AlertDialog) self, (OneDriveService) argument)
//    case 2: OneDriveDialogHelper$5.postFolderInfoError(target, (AlertDialog) self, (String) argument)
//    case 3: OneDriveFileOperations$1.handleDownloadError(target, (AlertDialog) self, (String) argument)
//    case 4: OneDriveFileOperations$2.handleDownloadFailure(target, (AlertDialog) self, (String) argument)
//    case 5: OneDriveFileOperations$2.handleDownloadComplete(target, (AlertDialog) self, (CloudFile) argument)
//    case 6: OneDriveFileOperations$3.handleShareSuccess(target, (String) argument, (CloudFile) self)
public final class OneDriveDialogTask implements Runnable {

    public final int opcode;
    public final Object target;
    public final Object data;
    /**
     * Holds the ProgressBar or AlertDialog for opcodes 0 to 5, but the CloudFile for opcode 6.
     */
    public final Object uiElement;

    public OneDriveDialogTask(Object target,
                              KeyEvent.Callback uiElement, Object data,
                              int opcode) {
        // Stores the KeyEvent.Callback as a plain Object so the same field can also hold the
        // CloudFile set by the other constructor.
        this.opcode = opcode;
        this.target = target;
        this.uiElement = uiElement;
        this.data = data;
    }

    // Intended for OneDriveFileOperations$3.handleShareSuccess(link, file).
    public OneDriveDialogTask(OneDriveFileOperations$3 callback,
                              String link, CloudFile file) {
        // The link goes into data and the file into uiElement, matching the order in which the
        // default branch casts them back.
        this.opcode = 6;
        this.target = callback;
        this.data = link;
        this.uiElement = file;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Object self = this.uiElement;
        Object argument = this.data;
        Object target = this.target;
        // Opcode 6 and any value outside 0 to 5 take the default branch, so only the share
        // constructor's pairing of link and file fits it.
        switch (opcode) {
            case 0:
                OneDriveDialogHelper$11.postErrorToast(
                        (OneDriveDialogHelper$11) target, (ProgressBar) self,
                        (String) argument);
                break;
            case 1:
                OneDriveDialogHelper$2.postUserProfileError(
                        (OneDriveDialogHelper$2) target, (AlertDialog) self,
                        (OneDriveService) argument);
                break;
            case 2:
                OneDriveDialogHelper$5.postFolderInfoError(
                        (OneDriveDialogHelper$5) target, (AlertDialog) self,
                        (String) argument);
                break;
            case 3:
                OneDriveFileOperations$1.handleDownloadError(
                        (OneDriveFileOperations$1) target, (AlertDialog) self,
                        (String) argument);
                break;
            case 4:
                OneDriveFileOperations$2.handleDownloadFailure(
                        (OneDriveFileOperations$2) target, (AlertDialog) self,
                        (String) argument);
                break;
            case 5:
                OneDriveFileOperations$2.handleDownloadComplete(
                        (OneDriveFileOperations$2) target, (AlertDialog) self,
                        (CloudFile) argument);
                break;
            default:
                OneDriveFileOperations$3.handleShareSuccess(
                        (OneDriveFileOperations$3) target, (String) argument,
                        (CloudFile) self);
                break;
        }
    }
}
