/*
 * Adapts a NavDeepLink into a one-argument result callback: invoke reads its argument as a route
 * string and returns the Boolean from one of two NavDestinationImpl static checks. Kind 0 uses d
 * and any other kind uses c.
 */
package unnamed;

import androidx.navigation.NavDeepLink;
import androidx.navigation.internal.NavDestinationImpl;

public final class DeepLinkMatcher implements ResultCallback {
    public final int kind;
    public final NavDeepLink link;

    public DeepLinkMatcher(NavDeepLink deepLink, int kind) {
        this.kind = kind;
        this.link = deepLink;
    }

    @Override
    public final Object invoke(Object destinationRoute) {
        int i = kind;
        NavDeepLink requestedDeepLink = link;
        // A non-String argument makes this cast throw ClassCastException.
        String routeString = (String) destinationRoute;
        Boolean result;
        switch (i) {
            case 0:
                result = NavDestinationImpl.d(requestedDeepLink, routeString);
                break;
            default:
                result = NavDestinationImpl.c(requestedDeepLink, routeString);
                break;
        }
        return result;
    }
}
