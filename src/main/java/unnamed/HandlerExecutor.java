/*
 * Runs each submitted task by posting it to the wrapped HandlerWrapper, so the task runs later on
 * that handler's thread instead of inside the caller.
 */
package unnamed;

import androidx.media3.common.util.HandlerWrapper;

import java.util.concurrent.Executor;

public final class HandlerExecutor
  implements Executor
{
  public final HandlerWrapper handler;
  public final int kind;
  
  public HandlerExecutor(HandlerWrapper paramHandlerWrapper, int paramInt)
  {
    kind = paramInt;
    handler = paramHandlerWrapper;
  }
  
  @Override
  public final void execute(Runnable paramRunnable)
  {
    int i = kind;
    handler.post(paramRunnable);
  }
}
