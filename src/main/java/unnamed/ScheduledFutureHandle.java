/*
 * Lets a scheduled task be disposed by cancelling its future.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledFutureHandle
  implements DisposeHandle
{
  public final ScheduledFuture future;
  
  public ScheduledFutureHandle(ScheduledFuture paramScheduledFuture)
  {
    future = paramScheduledFuture;
  }
  
  @Override
  public final void dispose()
  {
    // Passing false lets a run already in progress finish; only runs that have not started are
    // cancelled.
    future.cancel(false);
  }
  
  @Override
  public final String toString()
  {
    return "DisposableFutureHandle[" + future + "]";
  }
}
