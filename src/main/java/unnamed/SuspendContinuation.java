/*
 * Continuation frame for a suspending call on SuspendDispatcher: when resumed, it stores the
 * result and re-enters dispatchSuspend with itself as the continuation.
 */
package unnamed;

public final class SuspendContinuation extends Continuation {
    public Object result;
    public int label;
    public final SuspendDispatcher dispatcher;

    public SuspendContinuation(SuspendDispatcher suspendDispatcher, Continuation continuation) {
        super(continuation);
        this.dispatcher = suspendDispatcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets only the sign bit, so label 1 becomes 0x80000001 while
        // its low bits stay intact.
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.dispatcher.dispatchSuspend(null, 0, 0L, this);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : new Result2(outcome);
    }
}
