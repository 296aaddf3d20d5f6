/*
 * Acts as a ListenerSet event: each time it is invoked with a listener, it calls the static
 * DefaultAnalyticsCollector method that num selects, passing the stored event time and that
 * listener, cast to AnalyticsListener.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker 
implements ListenerSet.Event {
    public final int num;
    public final AnalyticsListener.EventTime eventTime;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, int num) {
        this.num = num;
        this.eventTime = eventTime;
    }

    @Override
    public final void invoke(Object object) {
        int num = this.num;
        AnalyticsListener.EventTime eventTime = this.eventTime;
        AnalyticsListener analyticsListener = (AnalyticsListener)object;
        // num 0 has an empty label and leaves the switch to reach b0; 1 calls n, 2 calls f0 and 3
        // calls s0. Any other value, such as 4 or -1, takes the default and calls W.
        switch (num) {

            case 2: {
                DefaultAnalyticsCollector.f0(eventTime, analyticsListener);
                return;
            }
            case 3: {
                DefaultAnalyticsCollector.s0(eventTime, analyticsListener);
                return;
            }
            default: {
                DefaultAnalyticsCollector.W(eventTime, analyticsListener);
                return;
            }
            case 1: {
                DefaultAnalyticsCollector.n(eventTime, analyticsListener);
                return;
            }
            case 0: 
        }
        DefaultAnalyticsCollector.b0(eventTime, analyticsListener);
    }
}
