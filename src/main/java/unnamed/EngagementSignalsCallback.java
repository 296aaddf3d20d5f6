/*
 * Binder interface for engagement-signal callbacks: increases in the greatest scroll percentage,
 * vertical scroll events and the end of a session, each delivered with a Bundle of extras and each
 * able to throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface EngagementSignalsCallback extends IInterface
{
    public abstract void onGreatestScrollPercentageIncreased(int i, Bundle bundle)
        throws RemoteException;

    public abstract void onSessionEnded(boolean flag, Bundle bundle)
        throws RemoteException;

    public abstract void onVerticalScrollEvent(boolean flag, Bundle bundle)
        throws RemoteException;

    /**
     * Replacing each '$' with '.' turns the literal into the dot-separated interface descriptor.
     */
    public static final String DESCRIPTOR = "android$support$customtabs$IEngagementSignalsCallback".replace('$', '.');

}
