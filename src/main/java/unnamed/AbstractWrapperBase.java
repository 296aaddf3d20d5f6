/*
 * Adds no members of its own and only inherits everything from AbstractWrapperRoot.
 */
package unnamed;

public abstract class AbstractWrapperBase
  extends AbstractWrapperRoot
{
}
