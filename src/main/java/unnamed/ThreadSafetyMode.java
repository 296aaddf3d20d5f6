/*
 * Declares three thread-safety modes, and their declaration order fixes ordinal values 0, 1 and 2.
 */
package unnamed;

public enum ThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    ThreadSafetyMode() {
    }
}
