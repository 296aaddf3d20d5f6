/*
 * Abstract base that passes all five constructor values unchanged to ReferenceBase and adds
 * nothing else.
 */
package unnamed;

public abstract class ReflectiveReference extends ReferenceBase {
    public ReflectiveReference(Object owner, Class ownerClass, String name, String signature, int modifiers) {
        super(owner, ownerClass, name, signature, modifiers);
    }
}
