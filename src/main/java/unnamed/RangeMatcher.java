/*
 * Single-method check of an Event against minimum and maximum level bounds.
 */
package unnamed;

public interface RangeMatcher {
    boolean matches(Event event, int minLevel, int maxLevel);
}
