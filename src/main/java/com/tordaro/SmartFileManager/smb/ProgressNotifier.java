/*
 * Carries one progress update as a Runnable so it can be posted now and run later. When run, it
 * hands the task, percentage and byte counts to one of two callback types from SmbTransferService.
 * The mode set at construction decides which type the callback is cast to, so whoever builds this
 * must pair each mode with a callback of the matching class.
 */
package com.tordaro.SmartFileManager.smb;

public final class ProgressNotifier implements Runnable {
    // Selects which progress callback implementation receives the update
    public final int mode;
    public final SmbManager.ProgressCallback callback;
    public final SmbTransferTask task;
    public final int progress;
    public final long transferred;
    public final long total;

    public ProgressNotifier(SmbManager.ProgressCallback callback,
                            SmbTransferTask task,
                            int progress, long transferred, long total, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.task = task;
        this.progress = progress;
        this.transferred = transferred;
        this.total = total;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SmbManager.ProgressCallback callback = this.callback;
        SmbTransferTask task = this.task;

        switch (mode) {
            // Mode 0 requires a FirstProgressCallback; a non-null callback of another class makes
            // this cast throw ClassCastException when the runnable runs.
            case 0: {
                SmbTransferService.FirstProgressCallback o =
                        (SmbTransferService.FirstProgressCallback) callback;
                long transferred = this.transferred;
                long total = this.total;

                SmbTransferService.FirstProgressCallback.dispatchProgress(o, task, progress, transferred, total);
            }
            break;

            // Every mode other than 0 takes this branch and casts to SecondProgressCallback.
            default: {
                SmbTransferService.SecondProgressCallback o =
                        (SmbTransferService.SecondProgressCallback) callback;
                long transferred = this.transferred;
                long total = this.total;
                SmbTransferService.SecondProgressCallback.dispatchProgress(o, task, progress, transferred, total);
            }
        }
    }
}
