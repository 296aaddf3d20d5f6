/*
 * Acts as one ComponentFactory for several component registrations, chosen by the constructor's
 * kind. Kind 0 calls DefaultUserAgentPublisher's helper, kinds 1 to 4 call four different
 * ExecutorsRegistrar helpers, and any other value calls FirebaseInstallationsRegistrar.a.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class ComponentFactoryAdapter
  implements ComponentFactory
{
  public final int kind;
  
  public ComponentFactoryAdapter(int paramInt)
  {
    kind = paramInt;
  }
  
  @Override
  public final Object create(ComponentContainer paramComponentContainer)
  {
    // For example, kind 3 calls ExecutorsRegistrar.a, while kind 9 falls to the default branch.
    switch (kind)
    {
    case 0: 
      return DefaultUserAgentPublisher.a(paramComponentContainer);
    case 1: 
      return ExecutorsRegistrar.g(paramComponentContainer);
    case 2: 
      return ExecutorsRegistrar.e(paramComponentContainer);
    case 3: 
      return ExecutorsRegistrar.a(paramComponentContainer);
    case 4: 
      return ExecutorsRegistrar.d(paramComponentContainer);
    default: 
      return FirebaseInstallationsRegistrar.a(paramComponentContainer);
    }
  }
}
