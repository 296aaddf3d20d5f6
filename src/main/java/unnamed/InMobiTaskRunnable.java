/*
 * Runnable that applies one of five static calls to the stored target, chosen by mode. Modes 0, 1,
 * 2 and 3 have their own cases, and any other value uses the default.
 */
package unnamed;

public final class InMobiTaskRunnable implements Runnable {
    public final int mode;
    public final com.inmobi.media.a2 target;

    public InMobiTaskRunnable(com.inmobi.media.a2 target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.mode;
        com.inmobi.media.a2 target = this.target;
        switch (i) {
            case 0:
                com.inmobi.media.a2.a(target);
                return;
            case 1:
                com.inmobi.media.a2.f(target);
                return;
            case 2:
                com.inmobi.media.a2.d(target);
                return;
            case 3:
                com.inmobi.media.a2.c(target);
                return;
            // Mode 4 and any unlisted value end here.
            default:
                com.inmobi.media.a2.b(target);
                return;
        }
    }
}
