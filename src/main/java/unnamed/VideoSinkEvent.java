/*
 * Runnable that fires one VideoSink.Listener callback when run: kind 0 reports a dropped frame, 1
 * the first rendered frame, and any other value a frame available for rendering.
 */
package unnamed;

import androidx.media3.exoplayer.video.VideoSink;

public final class VideoSinkEvent implements Runnable {
    public final int kind;
    public final VideoSink.Listener listener;

    public VideoSinkEvent(VideoSink.Listener listener, int i) {
        this.kind = i;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        VideoSink.Listener listener = this.listener;
        switch (kind) {
            case 0: listener.onFrameDropped(); return;
            case 1: listener.onFirstFrameRendered(); return;
            default: listener.onFrameAvailableForRendering(); return;
        }
    }
}
