/*
 * Notifies one Player.Listener about a SimpleBasePlayer.State snapshot, as an event for
 * ListenerSet. The kind chosen at construction picks one of twenty-seven static SimpleBasePlayer
 * helpers, each given the stored state and the listener. Because state is final, every listener
 * reached through the same event instance gets the same state object.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerStateEvent implements ListenerSet.Event {
    public final int kind;
    /**
     * The reference is fixed at construction, so replacing the player's current state object later
     * does not affect this event.
     */
    public final SimpleBasePlayer.State state;

    @Override
    public final void invoke(Object obj) {
        int i = this.kind;
        SimpleBasePlayer.State state = this.state;
        // The listener arrives untyped from ListenerSet; a listener of another type throws
        // ClassCastException here.
        Player.Listener listener = (Player.Listener) obj;
        // Each case only forwards and returns; any exception a helper throws propagates to
        // whatever dispatches the event.
        switch (i) {
            case 0:
                SimpleBasePlayer.J(state, listener);
                return;
            case 1:
                SimpleBasePlayer.o(state, listener);
                return;
            case 2:
                SimpleBasePlayer.c(state, listener);
                return;
            case 3:
                SimpleBasePlayer.X(state, listener);
                return;
            case 4:
                SimpleBasePlayer.f0(state, listener);
                return;
            case 5:
                SimpleBasePlayer.R(state, listener);
                return;
            case 6:
                SimpleBasePlayer.B(state, listener);
                return;
            case 7:
                SimpleBasePlayer.Y(state, listener);
                return;
            case 8:
                SimpleBasePlayer.n(state, listener);
                return;
            case 9:
                SimpleBasePlayer.Z(state, listener);
                return;
            case 10:
                SimpleBasePlayer.V(state, listener);
                return;
            case 11:
                SimpleBasePlayer.g0(state, listener);
                return;
            case 12:
                SimpleBasePlayer.g(state, listener);
                return;
            case 13:
                SimpleBasePlayer.e0(state, listener);
                return;
            case 14:
                SimpleBasePlayer.F(state, listener);
                return;
            case 15:
                SimpleBasePlayer.H(state, listener);
                return;
            case 16:
                SimpleBasePlayer.h0(state, listener);
                return;
            case 17:
                SimpleBasePlayer.W(state, listener);
                return;
            case 18:
                SimpleBasePlayer.G(state, listener);
                return;
            case 19:
                SimpleBasePlayer.d0(state, listener);
                return;
            case 20:
                SimpleBasePlayer.i0(state, listener);
                return;
            case 21:
                SimpleBasePlayer.S(state, listener);
                return;
            case 22:
                SimpleBasePlayer.k(state, listener);
                return;
            case 23:
                SimpleBasePlayer.q(state, listener);
                return;
            case 24:
                SimpleBasePlayer.w(state, listener);
                return;
            case 25:
                SimpleBasePlayer.P(state, listener);
                return;
            // Kind 26 and every value outside 0 to 25, negatives included, reach this last helper.
            default:
                SimpleBasePlayer.M(state, listener);
                return;
        }
    }

    /**
     * Arguments come as state then kind, the reverse of the field order.
     */
    public PlayerStateEvent(SimpleBasePlayer.State state, int i) {
        this.kind = i;
        this.state = state;
    }
}
