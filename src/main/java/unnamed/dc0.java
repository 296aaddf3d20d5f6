/*
 * Abstract RandomAccess base type that leaves addInt(int) and e(int) for subclasses to implement.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class dc0 extends z1 implements RandomAccess, i01 {
   public abstract void addInt(int i);

   public abstract void e(int i);
}
