/*
 * Abstract base for mutable property references that passes receiver, owner class, name, signature
 * and flags up to ReflectiveReference. Calling the reference as a function reads the property
 * through get, and the delegate comes from the reflected reference.
 */
package unnamed;

public abstract class PropertyReferenceBase extends ReflectiveReference implements MutableProperty {

    public PropertyReferenceBase(Object receiver, Class owner, String name,
                                 String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    public abstract void set(Object receiver);

    public BasePropertyGetter getBaseGetter() {
        getGetter();
        return null;
    }

    @Override
    public PropertyGetter getGetter() {
        ((PropertyReferenceBase) getReflected()).getGetter();
        return null;
    }

    public PropertySetter getSetter() {
        getBaseSetter();
        return null;
    }

    public BasePropertySetter getBaseSetter() {
        ((PropertyReferenceBase) getReflected()).getBaseSetter();
        return null;
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public Object getDelegate() {
        return ((PropertyReferenceBase) getReflected()).getDelegate();
    }

    @Override
    public ReflectedCallable computeReflected() {
        // Dereferences ReflectionSupport.instance, which throws if it is null, then returns this
        // reference as its own reflected form.
        ReflectionSupport.instance.getClass();
        return this;
    }

}
