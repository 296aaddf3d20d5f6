/*
 * Carries an index and a long stamp to one of three progress updaters, chosen by mode. Mode 0
 * targets the archive extract task, mode 1 the compress task and any other value the extract task.
 */
package com.tordaro.SmartFileManager.util;

public final class TaskDispatchRunnable implements Runnable {
    public final int mode;
    public final Object task;
    public final int index;
    public final long stamp;

    /**
     * Constructor arguments come in the order task, index, mode, stamp, which differs from the
     * field order, so callers must pass mode third.
     */
    public TaskDispatchRunnable(Object task, int index, int mode, long stamp) {
        this.mode = mode;
        this.task = task;
        this.index = index;
        this.stamp = stamp;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        long stamp = this.stamp;
        int index = this.index;
        Object task = this.task;
        switch (mode) {
            case 0:
                ArchiveExtractManager.EnhancedArchiveExtractTask.updateProgressText(
                        (ArchiveExtractManager.EnhancedArchiveExtractTask) task, index, stamp);
                return;
            case 1:
                CompressManager.EnhancedCompressTask.runUpdateProgress(
                        (CompressManager.EnhancedCompressTask) task, index, stamp);
                return;
            // Any mode other than 0 or 1 casts the task to ExtractManager.EnhancedExtractTask, so
            // a wrong task type throws ClassCastException here.
            default:
                ExtractManager.EnhancedExtractTask.postProgressUpdate(
                        (ExtractManager.EnhancedExtractTask) task, index, stamp);
                return;
        }
    }
}
