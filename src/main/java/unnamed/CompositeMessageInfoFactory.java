/*
 * Combines several MessageInfoFactory instances and answers with the first one, in array order,
 * that supports a class.
 */
package unnamed;

public final class CompositeMessageInfoFactory
implements MessageInfoFactory {
    public MessageInfoFactory[] factories;

    @Override
    public final boolean isSupported(Class cls) {
        for (MessageInfoFactory factory : this.factories) {
            if (!factory.isSupported(cls)) continue;
            return true;
        }
        return false;
    }

    @Override
    public final MessageInfo messageInfoFor(Class cls) {
        // Scans in the same order as isSupported, so the factory that reported support is the one
        // asked to build the info.
        for (MessageInfoFactory factory : this.factories) {
            if (!factory.isSupported(cls)) continue;
            return factory.messageInfoFor(cls);
        }
        String message = "No factory is available for message type: ".concat(cls.getName());
        ErrorUtils.fail(message);
        return null;
    }
}
