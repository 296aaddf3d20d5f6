/*
 * Packs one progress update (task, index, bytes done, total bytes) into a Runnable so it can be
 * run later. When run, it hands those values to a static method on one of two callback classes,
 * chosen by kind.
 */
package com.tordaro.SmartFileManager.ftp;

/**
 * {@link Runnable} that forwards a transfer progress update to the given callback;
 * {@code kind} selects which callback implementation receives it.
 */
public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final FtpProgressCallback callback;
    public final TransferTask task;
    public final int index;
    public final long bytesDone;
    public final long totalBytes;

    public ProgressRunnable(FtpProgressCallback callback, TransferTask task, int index, long bytesDone, long totalBytes, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.task = task;
        this.index = index;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        // Kind 0 requires the callback to be an FtpTransferService$1, and any other kind requires
        // an FtpTransferService$2. A mismatch throws ClassCastException only when run, not at
        // construction.
        switch (kind) {
            case 0: FtpTransferService$1.dispatchProgress((FtpTransferService$1) callback, task, index, bytesDone, totalBytes); break;
            default: FtpTransferService$2.relayProgress((FtpTransferService$2) callback, task, index, bytesDone, totalBytes); break;
        }
    }
}
