/*
 * Abstract writer taking a target object and two strings through put.
 */
package unnamed;

public abstract class PropertyWriter {
    public abstract void put(Object obj, String str, String str2);
}
