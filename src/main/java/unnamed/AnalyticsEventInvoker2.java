/*
 * Adapts one analytics callback into a ListenerSet.Event so a listener set can deliver it to each
 * registered listener. Each instance stores an event time, an int value and a selector. invoke
 * casts the listener to AnalyticsListener and passes all three to one of seven static methods of
 * DefaultAnalyticsCollector, chosen by the selector.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker2 implements ListenerSet.Event {

    public final int eventType;
    public final AnalyticsListener.EventTime eventTime;
    public final int value;

    /**
     * The two ints are stored crosswise: the second parameter becomes value and the third becomes
     * eventType, so callers must pass the selector last.
     */
    public AnalyticsEventInvoker2(AnalyticsListener.EventTime eventTime, int i, int i2) {
        eventType = i2;
        this.eventTime = eventTime;
        value = i;
    }

    @Override
    public final void invoke(Object obj) {
        final int eventType = this.eventType;
        final int value = this.value;
        final AnalyticsListener.EventTime eventTime = this.eventTime;
        // Selectors 0 to 5 each pick their own method, and any other number, including a negative
        // one, goes to r0. Example: eventType 3 with value 7 calls s(eventTime, 7, listener).
        switch (eventType) {
            case 0:
                DefaultAnalyticsCollector.E(eventTime, value, (AnalyticsListener) obj);
                return;
            case 1:
                DefaultAnalyticsCollector.J(eventTime, value, (AnalyticsListener) obj);
                return;
            case 2:
                DefaultAnalyticsCollector.h0(eventTime, value, (AnalyticsListener) obj);
                return;
            case 3:
                DefaultAnalyticsCollector.s(eventTime, value, (AnalyticsListener) obj);
                return;
            case 4:
                DefaultAnalyticsCollector.e(eventTime, value, (AnalyticsListener) obj);
                return;
            case 5:
                DefaultAnalyticsCollector.T(eventTime, value, (AnalyticsListener) obj);
                return;
            default:
                DefaultAnalyticsCollector.r0(eventTime, value, (AnalyticsListener) obj);
                return;
        }
    }
}
