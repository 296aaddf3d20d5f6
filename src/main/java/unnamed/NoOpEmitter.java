/*
 * Ignores every value and continuation it gets and returns UnitValue.INSTANCE; one instance is
 * shared.
 */
package unnamed;

public final class NoOpEmitter implements EmitFunction {
    public static final NoOpEmitter instance = new NoOpEmitter();

    @Override
    public final Object emit(Object value, Continuation continuation) {
        return UnitValue.INSTANCE;
    }
}
