/*
 * Carries a LAN share transfer listener and one SMB transfer task. On run it reports the task to
 * the listener as completed when the type is 0, or as started for any other type.
 */
package com.tordaro.SmartFileManager.fragment;

import com.tordaro.SmartFileManager.smb.SmbTransferTask;

public final class LanShareRunnable implements Runnable {
    public final int taskType;
    public final LanShareFragment.TransferListener target;
    public final SmbTransferTask task;

    public LanShareRunnable(int type, LanShareFragment.TransferListener target, SmbTransferTask task) {
        this.taskType = type;
        this.target = target;
        this.task = task;
    }

    @Override
    public final void run() {
        int type = taskType;
        SmbTransferTask task = this.task;
        LanShareFragment.TransferListener target = this.target;

        // Failure reports also need an error message, so they go through MultiTaskRunnable case 4
        // instead of this class.
        switch (type) {
            case 0:
                LanShareFragment.TransferListener.runTransferCompleted(target, task);
                return;
            default:
                LanShareFragment.TransferListener.runTransferStarted(target, task);
                return;
        }
    }
}
