/*
 * Function reference whose get() returns the simple name of the bound receiver's runtime class,
 * not of its declared class.
 */
package unnamed;

public final class ReceiverClassNameReference extends FunctionReferenceBase {
    @Override
    public final Object get() {
        return this.receiver.getClass().getSimpleName();
    }

    public ReceiverClassNameReference(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }
}
