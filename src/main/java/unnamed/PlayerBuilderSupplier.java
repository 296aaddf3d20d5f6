/*
 * ObjectSupplier that calls one of four ExoPlayer.Builder static methods with the stored
 * MediaSource.Factory on each get: kind 0 calls j, 1 calls p, 2 calls c, any other value h.
 * Nothing is cached, so each get makes a fresh call.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;

public final class PlayerBuilderSupplier implements ObjectSupplier {
    public final int kind;
    public final MediaSource.Factory factory;

    public PlayerBuilderSupplier(MediaSource.Factory factory, int i) {
        this.kind = i;
        this.factory = factory;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        MediaSource.Factory factory = this.factory;
        switch (kind) {
            case 0: return ExoPlayer.Builder.j(factory);
            case 1: return ExoPlayer.Builder.p(factory);
            case 2: return ExoPlayer.Builder.c(factory);
            default: return ExoPlayer.Builder.h(factory);
        }
    }
}
