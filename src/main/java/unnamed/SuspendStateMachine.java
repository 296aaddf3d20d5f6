/*
 * Continuation that records the value it is resumed with and re-enters IntCompare.invokeCatching,
 * passing itself and null for the other three arguments.
 */
package unnamed;

public final class SuspendStateMachine extends ContinuationImpl {
    public Throwable exception;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low 31 bits, so a label of 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return IntCompare.invokeCatching(null, null, null, this);
    }

    public SuspendStateMachine(Continuation continuation) {
        super(continuation);
    }
}
