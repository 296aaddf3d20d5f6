/*
 * Supplies a value derived from a SimpleBasePlayer state and an audio-track flag. The kind fixed
 * at construction chooses which static helper on SimpleBasePlayer computes it. Kinds 0 to 2 use
 * c0, b0 and m0, and any other kind uses l0.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;

public final class PlayerStateSupplier implements ValueSupplier {
    public final int kind;
    public final SimpleBasePlayer.State state;
    public final boolean isAudioTrackAvailable;

    public PlayerStateSupplier(SimpleBasePlayer.State state, boolean isAudioTrackAvailable, int kind) {
        this.kind = kind;
        this.state = state;
        this.isAudioTrackAvailable = isAudioTrackAvailable;
    }

    @Override
    public final Object get() {
        // Each call recomputes the value from the stored state; nothing is cached.
        switch (kind) {
            case 0:
                return SimpleBasePlayer.c0(state, isAudioTrackAvailable);
            case 1:
                return SimpleBasePlayer.b0(state, isAudioTrackAvailable);
            case 2:
                return SimpleBasePlayer.m0(state, isAudioTrackAvailable);
            default:
                return SimpleBasePlayer.l0(state, isAudioTrackAvailable);
        }
    }
}
