/*
 * Suspension state for FlowUtils.collect: invokeSuspend stores the resumed result, sets the
 * label's sign bit, and re-enters collect passing itself.
 */
package unnamed;

public final class CollectContinuation extends ContinuationImpl {
    public FlowSource flow;
    public Object result;
    public int label;

    public CollectContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FlowUtils.collect(null, null, this);
    }
}
