/*
 * Thin subclass that only forwards a context and a media session token to its parent constructor,
 * adding no behaviour.
 */
package unnamed;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat$Token;

public final class SessionTokenController extends android.support.v4.media.session.a {
    public SessionTokenController(Context context, MediaSessionCompat$Token mediaSessionCompat$Token) {
        super(context, mediaSessionCompat$Token);
    }
}
