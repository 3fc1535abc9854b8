/*
 * Context with no elements, shared as a single INSTANCE: fold returns the initial value, get
 * returns null and minusKey returns itself.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public int hashCode() {
        // Zero adds nothing to CombinedContext's summed hash when an empty part is present.
        return 0;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returning the same instance lets CombinedContext.minusKey and ContextMerger detect an
        // empty result by identity.
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
