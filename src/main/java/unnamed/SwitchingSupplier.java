/*
 * A zero-argument supplier that calls one of two static helpers on the stored pi object: mode 0
 * calls pi.c and any other mode calls pi.b, returning the result unchanged.
 */
package unnamed;

public final class SwitchingSupplier
  implements ResultSupplier
{
  public final int mode;
  public final com.inmobi.media.pi source;
  
  public SwitchingSupplier(int paramInt, com.inmobi.media.pi paramSource)
  {
    mode = paramInt;
    source = paramSource;
  }
  
  @Override
  public final Object invoke()
  {
    com.inmobi.media.pi localSource = source;
    switch (mode)
    {
    case 0: 
      return com.inmobi.media.pi.c(localSource);
    default: 
      return com.inmobi.media.pi.b(localSource);
    }
  }
}
