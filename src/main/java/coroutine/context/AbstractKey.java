/*
 * Key tied to a base key, with a function that casts a generic element to the subtype E.
 */
package coroutine.context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {

    public final Function1<CoroutineContext.Element, E> cast;
    public final CoroutineContext.Key<?> topKey;

    public AbstractKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> cast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        this.cast = (Function1)cast;
        CoroutineContext.Key resolvedKey = baseKey;
        // If the base key is itself an AbstractKey, its topKey is used, so chained keys all
        // resolve to one root key.
        if (baseKey instanceof AbstractKey) {
            resolvedKey = ((AbstractKey) baseKey).topKey;
        }
        this.topKey = resolvedKey;
    }

    public final E castElement(CoroutineContext.Element element) {
        return (E) cast.invoke(element);
    }
}
