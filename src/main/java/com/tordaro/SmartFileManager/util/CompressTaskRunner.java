/*
 * Packages one progress-dialog step of a compress task as a Runnable; the action code stored at
 * construction selects which static method of the task is called with it when run.
 */
package com.tordaro.SmartFileManager.util;

public final class CompressTaskRunner implements Runnable
{
    public final CompressManager.EnhancedCompressTask task;
    public final int action;

    public CompressTaskRunner(final CompressManager.EnhancedCompressTask task, final int action)
    {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run()
    {
        // Codes 0 to 4 show the dialog, update the progress view, dismiss the dialog, report
        // cancellation and report failure; any other code, such as 5 or -1, reaches the default
        // branch and reports completion.
        switch (action)
        {
            case 0:
            {
                com.tordaro.SmartFileManager.util.CompressManager.EnhancedCompressTask.showProgressDialog(task);
                break;
            }
            case 1:
            {
                com.tordaro.SmartFileManager.util.CompressManager.EnhancedCompressTask.updateProgressView(task);
                break;
            }
            case 2:
            {
                com.tordaro.SmartFileManager.util.CompressManager.EnhancedCompressTask.dismissProgressDialog(task);
                break;
            }
            case 3:
            {
                com.tordaro.SmartFileManager.util.CompressManager.EnhancedCompressTask.notifyCancelled(task);
                break;
            }
            case 4:
            {
                com.tordaro.SmartFileManager.util.CompressManager.EnhancedCompressTask.notifyFailed(task);
                break;
            }
            default:
            {
                com.tordaro.SmartFileManager.util.CompressManager.EnhancedCompressTask.notifyCompleted(task);
                break;
            }
        }
    }
}
