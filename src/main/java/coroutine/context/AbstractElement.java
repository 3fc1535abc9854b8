/*
 * Base for a context element that is its own one-entry context, identified by the key given to its
 * constructor. fold, get and minusKey delegate to ElementHelpers, and plus merges another context
 * on top of this one.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElement implements CoroutineContext.Element {

    private final CoroutineContext.Key<?> key;

    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding the empty context returns this element. Otherwise each element of the other
        // context is folded in by ContextMerger, so an element there with the same key replaces
        // this one.
        return context == EmptyContext.INSTANCE ? this : (CoroutineContext)context.fold(this,
                ContextMerger.INSTANCE);
    }

    public AbstractElement(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.ElementHelpers.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.ElementHelpers.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.ElementHelpers.minusKey(this, key);
    }
}
