/*
 * Runs one of three completion actions, chosen by kind, when the owning job completes: dispose a
 * handle, pass the cause to a callback, or resume an awaiting continuation with the owner's final
 * state.
 */
package unnamed;

public final class ContinuationHandler
extends CompletionNode {
    public final int kind;
    public final Object target;

    public ContinuationHandler(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean isOnCancelling() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final void onCompletion(Throwable throwable) {
        int kind = this.kind;
        Object object = this.target;
        if (kind != 0) {
            if (kind != 1) {
                JobStateHolder owner = this.getOwner();
                // The result comes from the owner's stored state, not from the throwable argument.
                // A FailedState resumes with a failure built from its cause, and any other state
                // is unboxed and resumed as a value.
                Object state = JobStateHolder.STATE.get(owner);
                ResumableContinuation continuation = (AwaitContinuation)object;
                if (state instanceof FailedState) {
                    continuation.resumeWith(ResultUtils.createFailure(((FailedState)state).cause));
                } else {
                    continuation.resumeWith(StateUtils.unbox(state));
                }
                return;
            }
            ((ResultCallback)object).invoke(throwable);
            return;
        }
        ((DisposableHandle)object).dispose();
    }
}
