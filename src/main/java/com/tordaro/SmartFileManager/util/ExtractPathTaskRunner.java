/*
 * Defers a text update of an extract task as a Runnable, passing the stored string to one of two
 * static methods of the task.
 */
package com.tordaro.SmartFileManager.util;

public final class ExtractPathTaskRunner implements Runnable
{
    public final ExtractManager.EnhancedExtractTask task;
    public final String argument;
    public final int action;

    public ExtractPathTaskRunner(final ExtractManager.EnhancedExtractTask task, final String arg, final int action)
    {
        this.action = action;
        this.task = task;
        this.argument = arg;
    }

    @Override
    public final void run()
    {
        // Only action 0 updates the progress text; every other value, 1 included, shows the string
        // as error text.
        switch (action)
        {
            default:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.showErrorText(task, argument);
                break;
            }
            case 0:
            {
                com.tordaro.SmartFileManager.util.ExtractManager.EnhancedExtractTask.updateProgressText(task, argument);
                break;
            }
        }
    }
}
