/*
 * Four replay settings, each tagged with an int code that the constructor does not store.
 */
package unnamed;

public enum ReplayMode {
    DEFAULT(0),
    NEVER(1),
    ONCE(2),
    ALWAYS(3);

    ReplayMode(int i) {
    }
}
