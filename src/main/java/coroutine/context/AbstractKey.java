package coroutine.context;

public abstract class AbstractKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {

    public final v3.a_2<CoroutineContext.Element, E> cast;
    public final CoroutineContext.Key<?> topKey;

    public AbstractKey(CoroutineContext.Key<B> baseKey, v3.a_2<? super CoroutineContext.Element, ? extends E> cast) {
        w3.a_2.m(baseKey, "baseKey");
        this.cast = (v3.a_2)cast;
        // Chains collapse to the root key: a key built on an AbstractKey stores that key's topKey,
        // not the key itself.
        CoroutineContext.Key resolvedKey = baseKey;
        if ((baseKey instanceof AbstractKey)) {
            resolvedKey = ((AbstractKey) baseKey).topKey;
        }
        this.topKey = resolvedKey;
    }

    public final E castElement(CoroutineContext.Element element) {
        return (E) cast.e(element);
    }
}
