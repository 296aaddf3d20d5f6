/*
 * Runs one of two task callbacks with a payload, chosen by mode. Mode 0 shows the extract task's
 * progress dialog for an archive type, and any other mode runs the compress task's zip operation
 * on a list.
 */
package com.tordaro.SmartFileManager.util;

import java.util.List;

public final class TaskCallbackRunnable implements Runnable {
    public final int mode;
    public final Object task;
    public final Object payload;

    public TaskCallbackRunnable(int mode, Object task, Object payload) {
        this.mode = mode;
        this.task = task;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object payload = this.payload;
        Object task = this.task;
        switch (mode) {
            case 0:
                ArchiveExtractManager.EnhancedArchiveExtractTask.showProgressDialog(
                        (ArchiveExtractManager.EnhancedArchiveExtractTask) task, (ArchiveType) payload);
                return;
            // Task and payload are cast only here. A mode that does not match the stored object
            // types fails with ClassCastException when run, not when constructed.
            default:
                CompressManager.EnhancedCompressTask.runZipOperation(
                        (CompressManager.EnhancedCompressTask) task, (List) payload);
                return;
        }
    }
}
