/*
 * Listener-set event carrying an event time and media metadata. Invoke runs once per listener and
 * passes both values, with the listener cast to AnalyticsListener, to one of two static
 * DefaultAnalyticsCollector methods chosen by type.
 */
package unnamed;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class MetadataChangedEvent implements ListenerSet.Event {
    public final int type;
    public final AnalyticsListener.EventTime eventTime;
    public final MediaMetadata mediaMetadata;

    public MetadataChangedEvent(AnalyticsListener.EventTime eventTime, MediaMetadata mediaMetadata, int i) {
        this.type = i;
        this.eventTime = eventTime;
        this.mediaMetadata = mediaMetadata;
    }

    @Override
    public final void invoke(Object obj) {
        // Type 0 uses B and every other value uses o, so the type must be set to match the
        // intended callback.
        switch (this.type) {
            case 0:
                MediaMetadata mediaMetadata = this.mediaMetadata;
                DefaultAnalyticsCollector.B(this.eventTime, mediaMetadata, (AnalyticsListener) obj);
                return;
            default:
                MediaMetadata mediaMetadata2 = this.mediaMetadata;
                DefaultAnalyticsCollector.o(this.eventTime, mediaMetadata2, (AnalyticsListener) obj);
                return;
        }
    }
}
