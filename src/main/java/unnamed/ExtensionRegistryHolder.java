/*
 * Provides one lazily created registry for the whole process. The first getInstance call tries to
 * get it reflectively from RegistryClassHolder.registryClass, falls back to the shared EMPTY
 * holder, and caches the result in the volatile instance field.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ExtensionRegistryHolder {
    public static final ExtensionRegistryHolder EMPTY;
    public static volatile ExtensionRegistryHolder instance;
    public final Map entries = Collections.EMPTY_MAP;

    static {
        ExtensionRegistryHolder extensionRegistryHolder = new ExtensionRegistryHolder();
        EMPTY = extensionRegistryHolder;
    }

    public static ExtensionRegistryHolder getInstance() {
        ExtensionRegistryHolder registry;
        ExtensionRegistryHolder cached = instance;
        // Double-checked locking: once the field is set, the volatile read skips the lock, and the
        // second read under the class lock stops two threads from both resolving the registry.
        if (cached == null) {
            synchronized (ExtensionRegistryHolder.class) {
                registry = instance;
                if (registry == null) {
                    Class clazz = RegistryClassHolder.registryClass;
                    registry = null;
                    if (clazz != null) {
                        try {
                            registry = (ExtensionRegistryHolder)clazz.getDeclaredMethod("getEmptyRegistry", new Class[0]).invoke(null, new Object[]{});
                        }
                        catch (Exception exception) {
                            // fall back to the empty registry below
                        }
                    }
                    // registry is still null here if the class is absent, if the reflective call
                    // threw, or if it returned null.
                    if (registry == null) {
                        registry = EMPTY;
                    }
                    instance = registry;
                }
                return registry;
            }
        }
        return cached;
    }
}
