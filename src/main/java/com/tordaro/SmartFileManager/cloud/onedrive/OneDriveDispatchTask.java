/*
 * Bundles an opcode, a target and one argument into a Runnable. When run, it casts the target to
 * the class named for that opcode and calls that class's static error or result method. Cases 0 to
 * 4 all pass the argument as a String; only the default branch treats it as a CloudFile. Casts
 * happen in run, so a target or argument of the wrong class fails there.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import com.tordaro.SmartFileManager.cloud.CloudFile;

//  Invokes the OneDrive callback selected by the operation code with a String or CloudFile argument.
//    case 0: OneDriveAuthHelper$4.dispatchAuthFailure(target, (String) argument)
//    case 1: OneDriveDialogHelper$1.postAuthFailure(target, (String) argument)
//    case 2: OneDriveDialogHelper$6.postMoveError(target, (String) argument)
//    case 3: OneDriveFileOperations$3.handleShareError(target, (String) argument)
//    case 4: OneDriveFileOperations$4.handleDeleteError(target, (String) argument)
//    other:  OneDriveFileOperations$4.handleDeleteSuccess(target, (CloudFile) argument)
public final class OneDriveDispatchTask implements Runnable {

    public final int opcode;
    public final Object target;
    public final Object argument;

    /**
     * Unlike the other task classes, the opcode comes first here, before the target and the
     * argument.
     */
    public OneDriveDispatchTask(int opcode, Object self,
                                Object arg) {
        this.opcode = opcode;
        this.target = self;
        this.argument = arg;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Object argument = this.argument;
        Object self = this.target;
        switch (opcode) {
            case 0:
                OneDriveAuthHelper$4.dispatchAuthFailure(
                        (OneDriveAuthHelper$4) self, (String) argument);
                break;
            case 1:
                OneDriveDialogHelper$1.postAuthFailure(
                        (OneDriveDialogHelper$1) self, (String) argument);
                break;
            case 2:
                OneDriveDialogHelper$6.postMoveError(
                        (OneDriveDialogHelper$6) self, (String) argument);
                break;
            case 3:
                OneDriveFileOperations$3.handleShareError(
                        (OneDriveFileOperations$3) self, (String) argument);
                break;
            case 4:
                OneDriveFileOperations$4.handleDeleteError(
                        (OneDriveFileOperations$4) self, (String) argument);
                break;
            // Opcode 5 and any value outside 0 to 4, negatives included, land here and expect a
            // CloudFile argument, so a String sent with such a code fails the cast.
            default:
                OneDriveFileOperations$4.handleDeleteSuccess(
                        (OneDriveFileOperations$4) self, (CloudFile) argument);
                break;
        }
    }
}
