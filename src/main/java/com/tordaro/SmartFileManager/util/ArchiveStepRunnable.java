/*
 * Dispatches one step of an archive extract task's progress UI to the matching static method on
 * the task, using the step code fixed at construction. Codes 0 to 2 update the destination text,
 * update the totals text, or show the progress dialog.
 */
package com.tordaro.SmartFileManager.util;

public final class ArchiveStepRunnable implements Runnable {
    public final int step;
    public final ArchiveExtractManager.EnhancedArchiveExtractTask task;

    public ArchiveStepRunnable(ArchiveExtractManager.EnhancedArchiveExtractTask task, int step) {
        this.step = step;
        this.task = task;
    }

    @Override
    public final void run() {
        int step = this.step;
        ArchiveExtractManager.EnhancedArchiveExtractTask task = this.task;
        switch (step) {
            case 0:
                ArchiveExtractManager.EnhancedArchiveExtractTask.updateDestinationText(task);
                return;
            case 1:
                ArchiveExtractManager.EnhancedArchiveExtractTask.updateTotalsText(task);
                return;
            case 2:
                ArchiveExtractManager.EnhancedArchiveExtractTask.showProgressDialogIfActive(task);
                return;
            // Any step value outside 0 to 2 falls through to dismissing the progress dialog, so an
            // unexpected code closes the dialog instead of being ignored.
            default:
                ArchiveExtractManager.EnhancedArchiveExtractTask.dismissProgressDialog(task);
                return;
        }
    }
}
