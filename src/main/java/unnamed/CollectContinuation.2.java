/*
 * Suspend-state holder for a collect call on ec1: it stores the resumed result, flags label as
 * resumed, then re-enters collect with a null first argument and itself as the continuation.
 */
package unnamed;

public final class CollectContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final ec1 flow;

   public CollectContinuation(ec1 flow, Continuation continuation) {
      super(continuation);
      this.flow = flow;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks the call as resumed.
      this.label |= Integer.MIN_VALUE;
      this.flow.collect(null, this);
      return CoroutineSingletons.COROUTINE_SUSPENDED;
   }
}
