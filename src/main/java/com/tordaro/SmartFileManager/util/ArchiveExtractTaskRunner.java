/*
 * Wraps one call on an archive extract task as a Runnable, so it can be handed to anything that
 * runs Runnables; the stored action code picks which static method of the task receives the stored
 * string.
 */
package com.tordaro.SmartFileManager.util;

public final class ArchiveExtractTaskRunner implements Runnable
{
    public final ArchiveExtractManager.EnhancedArchiveExtractTask task;
    public final String argument;
    public final int action;

    public ArchiveExtractTaskRunner(final ArchiveExtractManager.EnhancedArchiveExtractTask task, final String arg, final int action)
    {
        this.action = action;
        this.task = task;
        this.argument = arg;
    }

    @Override
    public final void run()
    {
        // Action 0 updates the progress text and 1 shows error text; any other value, such as 2 or
        // -1, shows result text.
        switch (action)
        {
            default:
            {
                com.tordaro.SmartFileManager.util.ArchiveExtractManager.EnhancedArchiveExtractTask.showResultText(task, argument);
                break;
            }
            case 1:
            {
                com.tordaro.SmartFileManager.util.ArchiveExtractManager.EnhancedArchiveExtractTask.showErrorText(task, argument);
                break;
            }
            case 0:
            {
                com.tordaro.SmartFileManager.util.ArchiveExtractManager.EnhancedArchiveExtractTask.updateProgressText(task, argument);
                break;
            }
        }
    }
}
