/*
 * Immutable context node that holds one element plus the context to its left, so chained nodes
 * form a list. get walks from the newest element leftward, fold visits the leftmost element first,
 * and minusKey rebuilds only the part of the chain that changes. equals and size treat the
 * leftmost non-combined context as a single element.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import java.io.Serializable;

public final class CombinedContext implements CoroutineContext, Serializable {

    public final CoroutineContext left;
    public final CoroutineContext.Element element;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CombinedContext)) {
            return false;
        }
        CombinedContext other = (CombinedContext) o;
        // With equal sizes, finding each element of this chain in the other under its key means
        // both hold the same elements in any order.
        if (other.size() != size()) return false;
        CombinedContext current = this;
        while (true) {
            CoroutineContext.Element currentElement = current.element;
            if (!Intrinsics.areEqual(other.get(currentElement.getKey()), currentElement)) {
                return false;
            }
            CoroutineContext next = current.left;
            if (!(next instanceof CombinedContext)) {
                CoroutineContext.Element last = (CoroutineContext.Element) next;
                return Intrinsics.areEqual(other.get(last.getKey()), last);
            }
            current = (CombinedContext)next;
        }
    }

    public CombinedContext(CoroutineContext left, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(left, "left");
        Intrinsics.checkNotNullParameter(element, "element");
        this.left = left;
        this.element = element;
    }

    public final int size() {
        CombinedContext current = this;
        // Starts at 2 for this node's element and the leftmost context, and each further combined
        // node adds one, so a chain of three nodes gives 4.
        int length = 2;
        while (true) {
            CoroutineContext next = current.left;
            if (!(next instanceof CombinedContext)) {
                break;
            }
            current = (CombinedContext)next;
            length++;
        }
        return length;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // Folding the left side first makes the operation see the oldest element first and this
        // node's element last.
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        CombinedContext current = this;
        CoroutineContext next;
        while (true) {
            // An element's get returns itself only when its key matches, so the newest element
            // with that key wins.
            CoroutineContext.Element found = current.element.get(key);
            if (found != null) {
                return (E)found;
            }
            next = current.left;
            if (!(next instanceof CombinedContext)) break;
            current = (CombinedContext) next;
        }
        return next.get(key);
    }

    @Override
    public int hashCode() {
        // A plain sum, so the same elements give the same hash whatever their order, which agrees
        // with equals.
        return left.hashCode() + element.hashCode();
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // If this node's element carries the key, dropping it leaves only the left side.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext next = left.minusKey(key);
        // An unchanged left keeps this node, a left that became empty leaves just this element,
        // and otherwise a new node joins the shortened left with this element.
        return next == left ? this : next == EmptyContext.INSTANCE ? element : new CombinedContext(next, element);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append((String)fold("", ToStringAccumulator.INSTANCE));
        result.append("]");
        return result.toString();
    }

    public static final class ToStringAccumulator extends Lambda implements Function2 {
        public static final ToStringAccumulator INSTANCE = new ToStringAccumulator();

        public ToStringAccumulator() {
            super(2);
        }

        @Override
        public Object invoke(Object acc, Object element) {
            String str = (String)acc;
            CoroutineContext.Element el = (CoroutineContext.Element)element;
            Intrinsics.checkNotNullParameter(str, "acc");
            Intrinsics.checkNotNullParameter(el, "element");
            // The first element is printed bare and later ones follow a comma, giving output such
            // as [A, B].
            return str.length() == 0 ? el.toString() : str + ", " + el;
        }
    }
}
