/*
 * Static holder that builds four key-handling objects for XChaCha20Poly1305 keys at class load and
 * exposes them as constants.
 */
package unnamed;

public abstract class XChaCha20Poly1305Keys {
    public static final PrimitiveKeyManager primitiveKeyManager;
    public static final KeyTemplateWrapper keyTemplate;
    public static final KeyManagerWrapper keyManagerInstance;
    public static final KeyTemplateFactory keyTemplateFactory;

    static {
        // One encoded type URL is shared by the template wrapper and the template factory, so both
        // refer to the same key type.
        Encoder encoder = TypeUrls.encode("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");
        PrimitiveKeyManager primitive = new PrimitiveKeyManager(XChaCha20Poly1305Parameters.class);
        KeyTemplateWrapper template = new KeyTemplateWrapper(encoder);
        KeyManagerWrapper manager = new KeyManagerWrapper(XChaCha20Poly1305Key.class);
        KeyFactoryFunction factoryFunction = new KeyFactoryFunction();
        KeyTemplateFactory factory = new KeyTemplateFactory(encoder, factoryFunction);
        primitiveKeyManager = primitive;
        keyTemplate = template;
        keyManagerInstance = manager;
        // All four fields are assigned together at the end, after every object has been
        // constructed.
        keyTemplateFactory = factory;
    }
}
