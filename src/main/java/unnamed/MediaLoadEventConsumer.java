/*
 * Packages one load event for delivery to many listeners: it captures an event dispatcher, a
 * LoadEventInfo and a MediaLoadData, and accept casts each listener it receives to
 * MediaSourceEventListener and passes it with those values to a static EventDispatcher method.
 * Kind 0 selects f and every other kind selects g; every listener receives the same captured
 * objects.
 */
package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class MediaLoadEventConsumer implements Consumer {
    public final int kind;
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData loadData;

    public MediaLoadEventConsumer(MediaSourceEventListener.EventDispatcher dispatcher, LoadEventInfo loadInfo, MediaLoadData loadData, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.loadInfo = loadInfo;
        this.loadData = loadData;
    }

    @Override
    public final void accept(Object listener) {
        int i = kind;
        MediaLoadData data = loadData;
        LoadEventInfo info = loadInfo;
        MediaSourceEventListener.EventDispatcher eventDispatcher = dispatcher;
        // The cast comes before the switch, so a listener of the wrong type fails whatever the
        // kind.
        MediaSourceEventListener eventListener = (MediaSourceEventListener) listener;
        switch (i) {
            case 0:
                MediaSourceEventListener.EventDispatcher.f(eventDispatcher, info, data, eventListener);
                return;
            default:
                MediaSourceEventListener.EventDispatcher.g(eventDispatcher, info, data, eventListener);
                return;
        }
    }
}
