/*
 * Runnable that holds a target and a kind and, when run, passes the target to one of two static
 * methods chosen by that kind.
 */
package unnamed;

public final class MediaTaskRunner implements Runnable {
    public final int kind;
    public final com.inmobi.media.l1 target;

    public MediaTaskRunner(com.inmobi.media.l1 fileLocalCacheRunnable, int kind) {
        this.kind = kind;
        this.target = fileLocalCacheRunnable;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        com.inmobi.media.l1 fileLocalCacheRunnable = this.target;
        // Kind 0 calls c; any other value calls b.
        switch (kind) {
            case 0:
                com.inmobi.media.l1.c(fileLocalCacheRunnable);
                break;
            default:
                com.inmobi.media.l1.b(fileLocalCacheRunnable);
        }
    }
}
