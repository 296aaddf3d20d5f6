/*
 * Adds nothing to ClassRegistrarHolder; only its own class name sets it apart.
 */
package unnamed;

public final class LongArrayBuilder extends ClassRegistrarHolder {
}
