/*
 * A singleton equivalence whose hashes come from System.identityHashCode, so any overridden
 * hashCode is ignored.
 */
package unnamed;

import java.io.Serializable;

public final class IdentityEquivalence
  extends EquivalenceBase
  implements Serializable
{
  public static final IdentityEquivalence INSTANCE = new IdentityEquivalence();
  private static final long serialVersionUID = 1L;
  
  /**
   * Replaces a deserialized copy with the shared INSTANCE.
   */
  private Object readResolve()
  {
    return INSTANCE;
  }
  
  @Override
  public final boolean doEquivalent(Object paramObject1, Object paramObject2)
  {
    return false;
  }
  
  @Override
  public final int doHash(Object paramObject)
  {
    return System.identityHashCode(paramObject);
  }
  
  public IdentityEquivalence()
  {
    super(0);
  }
}
