/*
 * Privileged action that returns a ServiceLoader for ProviderService bound to the given class
 * loader. Providers are located lazily, when the loader is iterated.
 */
package unnamed;

import java.security.PrivilegedAction;
import java.util.ServiceLoader;

public final class ServiceLoaderAction
implements PrivilegedAction {
    public final ClassLoader loader;

    public ServiceLoaderAction(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public final Object run() {
        ClassLoader classLoader = this.loader;
        return ServiceLoader.load(ProviderService.class, classLoader);
    }
}
