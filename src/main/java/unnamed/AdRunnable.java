/*
 * Defers one of two static calls until run time: the constructor captures four values and a kind
 * selector, and run hands all four, unchanged and in a fixed order, to a target chosen by kind.
 * Kind 0 picks wi.a; any other value, negatives included, picks wi.b.
 */
package unnamed;

import com.inmobi.media.Bo;
import com.inmobi.media.Qi;

public final class AdRunnable implements Runnable {
    public final int kind;
    public final Bo adRequest;
    public final Qi adConfig;
    public final com.inmobi.media.xi adListener;
    public final com.inmobi.media.pi adSession;

    public AdRunnable(Bo adRequest, Qi adConfig, com.inmobi.media.xi listener, com.inmobi.media.pi session, int kind) {
        this.kind = kind;
        this.adRequest = adRequest;
        this.adConfig = adConfig;
        this.adListener = listener;
        this.adSession = session;
    }

    @Override
    public final void run() {
        // run changes no field, so repeated runs pass identical arguments.
        int i = kind;
        com.inmobi.media.pi sessionRunnable = adSession;
        com.inmobi.media.xi adListenerRunnable = adListener;
        Qi adConfigRunnable = adConfig;
        Bo adRequestRunnable = adRequest;
        switch (i) {
            case 0:
                com.inmobi.media.wi.a(adRequestRunnable, adConfigRunnable, adListenerRunnable, sessionRunnable);
                return;
            default:
                com.inmobi.media.wi.b(adRequestRunnable, adConfigRunnable, adListenerRunnable, sessionRunnable);
                return;
        }
    }
}
