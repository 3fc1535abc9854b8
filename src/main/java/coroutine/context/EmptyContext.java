package coroutine.context;

import java.io.Serializable;

/**
 * Singleton compared by reference. plus, minusKey and ContextMerger test for it to detect an empty
 * result.
 */
public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public int hashCode() {
        // Zero is the neutral value for the summed hash CombinedContext uses.
        return 0;
    }

    @Override
    public <R> R fold(R initial, v3.b_2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        w3.a_2.m(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        w3.a_2.m(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        w3.a_2.m(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
