/*
 * Coroutine context element that wraps continuations and is later given wrapped ones to release.
 */
package unnamed;

public interface ContinuationInterceptor extends CoroutineContextElement {

    Continuation interceptContinuation(Continuation continuation);

    void releaseInterceptedContinuation(Continuation continuation);
}
