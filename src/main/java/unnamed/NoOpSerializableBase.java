/*
 * On deserialization, replaces the object with whatever LoggerRegistry returns for the name NOP.
 */
package unnamed;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class NoOpSerializableBase
  implements LoggerApi, Serializable
{
  private static final long serialVersionUID = 7535258609338176893L;
  
  public Object readResolve()
    throws ObjectStreamException
  {
    return LoggerRegistry.lookup("NOP");
  }
}
