/*
 * Implements IOIntConsumer by handing each accepted int unchanged to the interface's static d
 * method.
 */
package unnamed;

import org.apache.commons.io.function.IOIntConsumer;

public final class IntConsumerAdapter implements IOIntConsumer {
    @Override
    public void accept(int value) {
        IOIntConsumer.d(value);
    }
}
