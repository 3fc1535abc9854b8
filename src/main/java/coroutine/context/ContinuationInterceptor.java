/*
 * Interceptor element type whose single shared KEY lets ContextMerger find and move it.
 */
package coroutine.context;

public interface ContinuationInterceptor extends CoroutineContext.Element {

    final class ContinuationInterceptorKey implements CoroutineContext.Key<ContinuationInterceptor> {
        public static final ContinuationInterceptorKey KEY = new ContinuationInterceptorKey();
    }
}
