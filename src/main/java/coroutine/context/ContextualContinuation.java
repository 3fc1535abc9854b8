/*
 * Continuation that exposes its context and is resumed with a single result object.
 */
package coroutine.context;

public interface ContextualContinuation<T> {

    CoroutineContext getContext();

    void resumeWith(Object value);
}
