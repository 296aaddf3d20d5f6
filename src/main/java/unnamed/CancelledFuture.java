/*
 * A future that cancels itself on construction; the shared INSTANCE exists only when cancellation
 * causes are not generated, and is null otherwise.
 */
package unnamed;

public final class CancelledFuture extends CancellableFuture {
    public static final CancelledFuture INSTANCE;

    static {
        INSTANCE = FutureSupport.GENERATE_CANCELLATION_CAUSES ? null : new CancelledFuture();
    }

    public CancelledFuture() {
        cancel(false);
    }
}
