/*
 * Suspension frame for EmittingCollector.emit. When resumed, it stores the result, sets the top
 * bit of label and calls emit again with itself as the continuation.
 */
package unnamed;

public final /* synthetic */ class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final /* synthetic */ EmittingCollector flow;

    public EmitContinuation(EmittingCollector flow, Continuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return flow.emit(null, this);
    }
}
