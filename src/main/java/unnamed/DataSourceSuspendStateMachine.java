/*
 * Continuation that records the value it is resumed with and re-enters
 * AbstractDataSource.runSuspending, passing itself and null for the other two arguments.
 */
package unnamed;

public final class DataSourceSuspendStateMachine extends ContinuationImpl {
    public CoroutineOwner owner;
    public CoroutineTarget target;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low 31 bits, so a label of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return AbstractDataSource.runSuspending(null, null, this);
    }

    public DataSourceSuspendStateMachine(Continuation continuation) {
        super(continuation);
    }
}
