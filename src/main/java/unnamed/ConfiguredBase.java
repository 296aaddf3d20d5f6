/*
 * Passes its context and active flag straight to CoroutineBase and adds nothing else.
 */
package unnamed;

public class ConfiguredBase
extends CoroutineBase
implements DeferredValue {
    public ConfiguredBase(ExecutionContext context, boolean active) {
        super(context, active);
    }
}
