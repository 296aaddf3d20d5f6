/*
 * Exposes one shared DefaultObject, created when this class is first initialized.
 */
package unnamed;

public abstract class DefaultHolder {
    public static final DefaultObject DEFAULT = new DefaultObject();
}
