/*
 * Runnable that defers one of three static calls, chosen by an integer mode fixed at construction.
 * Each call takes the stored callback and the stored second object.
 */
package unnamed;

public final class AdSdkTaskRunnable implements Runnable {
    public final int mode;
    public final ResultCallback target;
    public final com.inmobi.media.sh second;

    public AdSdkTaskRunnable(ResultCallback resultCallback, com.inmobi.media.sh second, int i) {
        this.mode = i;
        this.target = resultCallback;
        this.second = second;
    }

    @Override
    public final void run() {
        int i = this.mode;
        com.inmobi.media.sh second = this.second;
        ResultCallback resultCallback = this.target;
        // Modes 0 and 1 each have their own target; every other mode value falls through to the
        // default call.
        switch (i) {
            case 0:
                com.inmobi.media.oh.a(resultCallback, second);
                return;
            case 1:
                com.inmobi.media.sh.a(resultCallback, second);
                return;
            default:
                com.inmobi.media.sh.b(resultCallback, second);
                return;
        }
    }
}
