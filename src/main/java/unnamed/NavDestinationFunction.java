/*
 * Adapts one of two NavControllerImpl checks on a destination to a single-argument callback that
 * returns a boxed Boolean. Kind 0 calls NavControllerImpl.d and any other kind calls
 * NavControllerImpl.l, each with the stored controller.
 */
package unnamed;

import androidx.navigation.NavDestination;
import androidx.navigation.internal.NavControllerImpl;

public final class NavDestinationFunction
  implements ResultCallback
{
  public final int kind;
  public final NavControllerImpl controller;
  
  public NavDestinationFunction(NavControllerImpl paramNavControllerImpl, int paramInt)
  {
    kind = paramInt;
    controller = paramNavControllerImpl;
  }
  
  @Override
  public final Object invoke(Object paramObject)
  {
    int i = kind;
    NavControllerImpl localNavControllerImpl = controller;
    // The argument must be a NavDestination; the cast runs before kind is checked.
    NavDestination localNavDestination = (NavDestination)paramObject;
    switch (i)
    {
    case 0: 
      boolean bool = NavControllerImpl.d(localNavControllerImpl, localNavDestination);
      return Boolean.valueOf(bool);
    default: 
      return Boolean.valueOf(NavControllerImpl.l(localNavControllerImpl, localNavDestination));
    }
  }
}
