/*
 * Runs tasks on a delegate executor, and when the delegate refuses a task, records the
 * RejectedExecutionException on the completer instead of throwing to the caller.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class RejectionForwardingExecutor
  implements Executor
{
  public final AbstractBase completer;
  public final Executor delegate;
  
  public RejectionForwardingExecutor(Executor paramExecutor, AbstractBase paramAbstractBase)
  {
    delegate = paramExecutor;
    completer = paramAbstractBase;
  }
  
  @Override
  public final void execute(Runnable paramRunnable)
  {
    Executor localExecutor = delegate;
    try
    {
      localExecutor.execute(paramRunnable);
      return;
    }
    catch (RejectedExecutionException localRejectedExecutionException)
    {
      // The rejected task never runs, and execute still returns normally; the failure is visible
      // only through the completer.
      completer.setException(localRejectedExecutionException);
    }
  }
}
