/*
 * Runnable that holds a video event dispatcher, a DecoderCounters object and a kind code, and when
 * run hands the counters to one of two static dispatcher methods picked by the code.
 */
package unnamed;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class DecoderCountersTask implements Runnable {
    public final int kind;
    public final VideoRendererEventListener.EventDispatcher dispatcher;
    public final DecoderCounters counters;

    public DecoderCountersTask(VideoRendererEventListener.EventDispatcher eventDispatcher, DecoderCounters decoderCounters, int i) {
        this.kind = i;
        this.dispatcher = eventDispatcher;
        this.counters = decoderCounters;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        DecoderCounters decoderCounters = this.counters;
        VideoRendererEventListener.EventDispatcher dispatcher = this.dispatcher;
        // Kind 0 calls EventDispatcher.e and every other value, negatives included, calls d, both
        // with the dispatcher first and the counters second.
        switch (i) {
            case 0:
                VideoRendererEventListener.EventDispatcher.e(dispatcher, decoderCounters);
                return;
            default:
                VideoRendererEventListener.EventDispatcher.d(dispatcher, decoderCounters);
                return;
        }
    }
}
