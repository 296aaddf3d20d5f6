/*
 * Carries one analytics event's time, an index and two long values so a ListenerSet can deliver
 * them to each AnalyticsListener. The kind fixed at construction decides which of two
 * DefaultAnalyticsCollector static methods invoke calls.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class EventDispatchEvent implements ListenerSet.Event {

    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final long duration;
    public final long position;
    public final int index;

    /**
     * Takes duration before position; invoke passes them on in that same order to either method.
     */
    public EventDispatchEvent(AnalyticsListener.EventTime eventTime, int index, long duration, long position, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.index = index;
        this.duration = duration;
        this.position = position;
    }

    @Override
    public final void invoke(Object listener) {
        // Kind 0 selects the first method and every other kind the second; each gets the same
        // arguments in the same order.
        switch (this.kind) {
            case 0:
                long position = this.position;
                long duration = this.duration;
                AnalyticsListener analyticsListener = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.c(eventTime, index, duration, position, analyticsListener);
                break;
            default:
                long playbackPositionUs = this.duration;
                long bufferedPositionUs = this.position;
                AnalyticsListener analyticsListener2 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.g0(eventTime, index, playbackPositionUs, bufferedPositionUs, analyticsListener2);
                break;
        }
    }
}
