/*
 * Security provider service entry of type KeyPairGenerator for the given algorithm name; each
 * request for an instance builds a fresh generator chosen by kind.
 */
package unnamed;

import java.security.Provider;

public final class KeyPairGeneratorService extends Provider.Service {
    public final int kind;

    public KeyPairGeneratorService(CryptoProvider provider, String str, ResultCallback2 callback, int i) {
        // The class name is empty and the alias and attribute arguments are null.
        super(provider, "KeyPairGenerator", "", str, null, null);
        this.kind = i;
    }

    @Override // java.security.Provider.Service
    public final Object newInstance(Object obj) {
        // Kind 0 gives the default generator and any other kind the alternate one; the constructor
        // parameter is ignored.
        switch (this.kind) {
            case 0:
                return new DefaultKeyPairGeneratorSpi();
            default:
                return new AlternateKeyPairGeneratorSpi();
        }
    }
}
