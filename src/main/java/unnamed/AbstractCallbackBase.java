/*
 * Abstract base that implements Callback and adds no members of its own.
 */
package unnamed;

public abstract class AbstractCallbackBase implements Callback {}
