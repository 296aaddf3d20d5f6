/*
 * Subclass of BaseCoroutine whose onError passes every throwable, with this context, to
 * ExceptionHandling and reports it handled.
 */
package unnamed;

public class ThrowableHandler extends BaseCoroutine {
    public ThrowableHandler(ExecutionContext ctx, boolean enableHandler) {
        super(ctx, enableHandler);
    }

    @Override
    public final boolean onError(Throwable throwable) {
        ExceptionHandling.handleException(this.context, throwable);
        return true;
    }
}
