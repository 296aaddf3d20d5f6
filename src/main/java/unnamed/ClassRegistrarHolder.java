/*
 * Passes this class to LoggerRegistry.forClass once, during static initialization.
 */
package unnamed;

public abstract class ClassRegistrarHolder {
    static {
        LoggerRegistry.forClass(ClassRegistrarHolder.class);
    }
}
