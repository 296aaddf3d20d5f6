/*
 * Bridges MediaPlayer buffering progress to a stored listener object by forwarding each update,
 * with its player and buffered percentage, to a static helper.
 */
package unnamed;

import android.media.MediaPlayer;

public final class BufferingUpdateAdapter implements MediaPlayer.OnBufferingUpdateListener {

    public final com.inmobi.media.t9 listener;

    public BufferingUpdateAdapter(com.inmobi.media.u9 source) {
        this.listener = source;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer player, int percent) {
        com.inmobi.media.dn.a(this.listener, player, percent);
    }
}
