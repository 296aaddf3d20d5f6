/*
 * Wraps one listener notification for a listener set: it captures an event time and a name, and
 * invoke casts each listener it receives to AnalyticsListener and passes it, with those two
 * values, to a static DefaultAnalyticsCollector method chosen by kind. Kind 0 picks m; every other
 * kind picks o0.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEvent implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final String eventName;

    public AnalyticsEvent(AnalyticsListener.EventTime eventTime, String eventName, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.eventName = eventName;
    }

    @Override
    public final void invoke(Object listener) {
        switch (kind) {
            case 0:
                String name = eventName;
                // If the set holds a listener that isn't an AnalyticsListener, this cast throws
                // ClassCastException.
                AnalyticsListener analyticsListener = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.m(eventTime, name, analyticsListener);
                return;
            default:
                String name2 = eventName;
                AnalyticsListener analyticsListener2 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.o0(eventTime, name2, analyticsListener2);
                return;
        }
    }
}
