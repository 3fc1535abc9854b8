package coroutine.context;

public interface CoroutineContext {

    /**
     * An Element is itself a context holding one entry.
     */
    interface Element extends CoroutineContext {
        @Override
        <E extends Element> E get(Key<E> key);

        Key<?> getKey();

        final class ElementHelpers {
            public static <R> R fold2(CoroutineContext.Element $this, R initial, v3.b_2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
                w3.a_2.m($this, "this");
                w3.a_2.m(operation, "operation");
                return operation.a(initial, $this);
            }

            public static <E extends CoroutineContext.Element> E get2(CoroutineContext.Element $this, CoroutineContext.Key<E> key) {
                w3.a_2.m($this, "this");
                w3.a_2.m(key, "key");
                // Returns this element only when its key matches, otherwise null.
                return !w3.a_2.f($this.getKey(), key) ? null : (E)$this;
            }

            public static CoroutineContext minusKey2(CoroutineContext.Element $this, CoroutineContext.Key<?> key) {
                w3.a_2.m($this, "this");
                w3.a_2.m(key, "key");
                // Removing its own key leaves EmptyContext. Any other key leaves it unchanged.
                return w3.a_2.f($this.getKey(), key) ? EmptyContext.INSTANCE : $this;
            }

        }

    }
    public interface Key<E extends Element> {

    }

    <R> R fold(R initial, v3.b_2<? super R, ? super Element, ? extends R> operation);

    <E extends Element> E get(Key<E> key);

    /**
     * Returns the context without the entry for key, or this when key is absent.
     */
    CoroutineContext minusKey(Key<?> key);
}
