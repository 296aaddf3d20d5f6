/*
 * Interface that extends BaseCallback without adding any methods.
 */
package unnamed;

public interface ScopedCallback extends BaseCallback {
}
