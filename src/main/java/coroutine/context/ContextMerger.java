/*
 * Fold step used by AbstractElement.plus. It adds one element to an accumulated context, replaces
 * any element with the same key, and keeps the continuation interceptor, if present, as the last
 * node.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ContextMerger extends Lambda implements Function2 {
    public static final ContextMerger INSTANCE = new ContextMerger();

    public ContextMerger() {
        super(2);
    }

    @Override
    public Object invoke(Object acc, Object element) {
        CoroutineContext context = (CoroutineContext)acc;
        CoroutineContext.Element added = (CoroutineContext.Element)element;
        CoroutineContext result = added;
        Intrinsics.checkNotNullParameter(context, "acc");
        Intrinsics.checkNotNullParameter(result, "element");
        CoroutineContext remaining = context.minusKey(added.getKey());
        // An empty remainder means the added element alone is the result.
        if (remaining != EmptyContext.INSTANCE) {
            // The continuation interceptor is kept as the outermost element
            ContinuationInterceptor.ContinuationInterceptorKey interceptorKey = ContinuationInterceptor.ContinuationInterceptorKey.KEY;
            ContinuationInterceptor interceptor = remaining.get(interceptorKey);
            if (interceptor == null)
                result = new CombinedContext(remaining, added);
            else {
                CoroutineContext rest = remaining.minusKey(interceptorKey);
                // Only the interceptor was left, so the result is the added element followed by
                // the interceptor.
                if (rest == EmptyContext.INSTANCE)
                    result = new CombinedContext(result, interceptor);
                else {
                    // For example, acc [A, I] plus B gives remaining [A, I] and rest A, so the
                    // result is [A, B, I].
                    result = new CombinedContext(new CombinedContext(rest, added), interceptor);
                }
            }
        }
        return result;
    }
}
