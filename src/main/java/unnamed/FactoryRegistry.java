package unnamed;

import java.util.HashMap;

/** Holds copies of the two maps collected by a {@link RegistryBuilder}. */
public final class FactoryRegistry {
    public final HashMap factoriesByType;
    public final HashMap providersByType;

    public FactoryRegistry(RegistryBuilder b) {
        this.factoriesByType = new HashMap((HashMap) b.factories);
        this.providersByType = new HashMap((HashMap) b.providers);
    }
}
