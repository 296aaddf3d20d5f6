package unnamed;

import com.inmobi.ads.AdMetaInfo;

/**
 * Carries one AdMetaInfo to the owner. Kind 0 picks the first handler, and every other value picks
 * the second.
 */
public final class AdMetaRunnable implements Runnable {
    public final int kind;
    public final com.inmobi.media.sa owner;
    public final AdMetaInfo adMetaInfo;

    public AdMetaRunnable(com.inmobi.media.sa owner, AdMetaInfo adMetaInfo, int i) {
        this.kind = i;
        this.owner = owner;
        this.adMetaInfo = adMetaInfo;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        AdMetaInfo adMetaInfo = this.adMetaInfo;
        com.inmobi.media.sa owner = this.owner;
        switch (kind) {
            case 0: com.inmobi.media.sa.a(owner, adMetaInfo); return;
            default: com.inmobi.media.sa.b(owner, adMetaInfo); return;
        }
    }
}
