/*
 * Exception handler that reports every throwable as not recoverable and leaves all other behaviour
 * to AbstractExceptionHandler.
 */
package unnamed;

public final class NoRetryExceptionHandler extends AbstractExceptionHandler {
    @Override
    public final boolean isRecoverable(Throwable th) {
        return false;
    }

    public NoRetryExceptionHandler(HandlerContext handlerContext) {
        super(handlerContext);
    }
}
