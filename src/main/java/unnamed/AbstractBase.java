/*
 * Abstract type that joins BaseComponent's implementation with the ComponentContract interface and
 * adds nothing itself.
 */
package unnamed;

public abstract class AbstractBase extends BaseComponent implements ComponentContract {
}
