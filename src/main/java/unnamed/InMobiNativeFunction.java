/*
 * Wraps one of eight static Pc helpers as a single-argument callback. The stored prefix picks the
 * helper, and invoke casts its argument to InMobiNative and passes it with the stored owner.
 */
package unnamed;

import com.inmobi.ads.InMobiNative;
import com.inmobi.media.Pc;

public final class InMobiNativeFunction
  implements ResultCallback
{
  public final Pc owner;
  public final int prefix;
  
  public InMobiNativeFunction(Pc paramPc, int paramInt)
  {
    prefix = paramInt;
    owner = paramPc;
  }
  
  @Override
  public final Object invoke(Object paramObject)
  {
    int i = prefix;
    Pc localPc = owner;
    InMobiNative localInMobiNative = (InMobiNative)paramObject;
    // For example, prefix 4 calls Pc.e, while 7 or any value outside 0 to 6 calls Pc.g. The
    // helper's result is returned unchanged.
    switch (i)
    {
    case 0: 
      return Pc.c(localPc, localInMobiNative);
    case 1: 
      return Pc.h(localPc, localInMobiNative);
    case 2: 
      return Pc.b(localPc, localInMobiNative);
    case 3: 
      return Pc.f(localPc, localInMobiNative);
    case 4: 
      return Pc.e(localPc, localInMobiNative);
    case 5: 
      return Pc.d(localPc, localInMobiNative);
    case 6: 
      return Pc.a(localPc, localInMobiNative);
    default: 
      return Pc.g(localPc, localInMobiNative);
    }
  }
}
