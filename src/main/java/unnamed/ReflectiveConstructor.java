/*
 * Object constructor wrapping a reflective Constructor. It implements two copies of the same
 * ObjectConstructor interface, so one class serves both the shaded and the standard Gson package.
 */
package unnamed;

import com.nimbusds.jose.shaded.gson.internal.ConstructorConstructor;
import com.nimbusds.jose.shaded.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;

public final class ReflectiveConstructor implements ObjectConstructor, com.google.gson.internal.ObjectConstructor {

    public final int mode;
    public final Constructor constructor;

    public ReflectiveConstructor(Constructor constructor, int i) {
        mode = i;
        this.constructor = constructor;
    }

    @Override
    public final Object construct() {
        // Mode 0 routes to the shaded copy's helper and any other mode routes to the standard one.
        switch (mode) {
            case 0:
                return ConstructorConstructor.e(constructor);
            default:
                return com.google.gson.internal.ConstructorConstructor.s(constructor);
        }
    }
}
