/*
 * Wraps one dialog step of an extract task as a Runnable; the stored code chooses which static
 * method of the task runs, with the same codes the compress runner uses.
 */
package com.tordaro.SmartFileManager.util;

public final class ExtractTaskRunner implements Runnable
{
    public final ExtractManager.EnhancedExtractTask task;
    public final int action;

    public ExtractTaskRunner(final ExtractManager.EnhancedExtractTask task, final int action)
    {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run()
    {
        // 0 shows the progress dialog, 1 updates the progress view, 2 dismisses the dialog, 3
        // reports cancellation and 4 reports failure; any other code, such as 5, reports
        // completion, because the default branch catches it wherever it sits in the switch.
        switch (action)
        {
            default:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.notifyCompleted(task);
                break;
            }
            case 1:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.updateProgressView(task);
                break;
            }
            case 2:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.dismissProgressDialog(task);
                break;
            }
            case 3:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.notifyCancelled(task);
                break;
            }
            case 4:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.notifyFailed(task);
                break;
            }
            case 0:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.showProgressDialog(task);
                break;
            }
        }
    }
}
