package coroutine.context;

import static org.junit.Assert.*;

import org.junit.Test;

public class CombinedContextTest {
    static class El extends AbstractElement {
        final String name;
        El(CoroutineContext.Key<?> key, String name) { super(key); this.name = name; }
        @Override public String toString() { return name; }
    }
    static class Interceptor extends El implements ContinuationInterceptor {
        /**
         * Uses the interceptor key, so a context always lists this element last.
         */
        Interceptor() { super(ContinuationInterceptorKey.KEY, "i"); }
    }
    /**
     * Each anonymous subclass is a distinct key object.
     */
    static final CoroutineContext.Key<El> KA = new CoroutineContext.Key<El>() {}, KB = new CoroutineContext.Key<El>() {},
            KC = new CoroutineContext.Key<El>() {};
    final El a = new El(KA, "a"), a2 = new El(KA, "a2"), b = new El(KB, "b");
    final Interceptor i = new Interceptor();

    @Test
    public void plusKeepsKeysUniqueNewerWinsInterceptorOutermost() {
        // Adding the empty context returns the same instance.
        assertSame(a, a.plus(EmptyContext.INSTANCE));
        // The interceptor goes last even when it is the receiver of plus.
        assertEquals("[a, i]", i.plus(a).toString());
        CoroutineContext bai = b.plus(i.plus(a));
        assertEquals("[b, a, i]", bai.toString());
        // The argument's elements win: a from bai replaces a2, and the order stays [b, a, i].
        assertEquals("[b, a, i]", a2.plus(bai).toString());
        assertSame(a, a2.plus(bai).get(KA));
        // Same key: the newer element a2 replaces a.
        assertSame(a2, a.plus(a2));
    }

    @Test
    public void getMinusKeyFold() {
        CoroutineContext bai = b.plus(i.plus(a));
        assertSame(b, bai.get(KB));
        assertSame(i, bai.get(ContinuationInterceptor.ContinuationInterceptorKey.KEY));
        assertNull(bai.get(KC));
        // Removing a key that is not present returns the same instance.
        assertSame(bai, bai.minusKey(KC));
        assertEquals("[a, i]", bai.minusKey(KB).toString());
        assertEquals("[b, i]", bai.minusKey(KA).toString());
        // Removing every key gives the EmptyContext singleton.
        assertSame(EmptyContext.INSTANCE, bai.minusKey(KA).minusKey(KB).minusKey(ContinuationInterceptor.ContinuationInterceptorKey.KEY));
        // fold visits elements in toString order, starting from the initial value.
        assertEquals("bai", bai.fold("", (s, e) -> s + e));
        assertEquals("x", EmptyContext.INSTANCE.fold("x", (s, e) -> s + e));
    }

    @Test
    public void equalsAndHashCodeIgnoreOrder() {
        CoroutineContext bai = b.plus(i.plus(a)), abi = a.plus(b.plus(i));
        assertEquals("[a, b, i]", abi.toString());
        // Equality and hashCode depend on the set of elements, not their order.
        assertEquals(bai, abi);
        assertEquals(bai.hashCode(), abi.hashCode());
        // Same keys with a different element are not equal.
        assertNotEquals(bai, b.plus(i.plus(a2)));
        assertNotEquals(bai, i.plus(a));
    }
}
