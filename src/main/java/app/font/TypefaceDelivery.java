/*
 * Runnable posted by ResultDispatcher for a successful load: on the handler's thread it hands the
 * typeface to the target's font callback, which must come from a TypefaceFactory.CallbackAdapter
 * for the cast to succeed; a null callback means nothing happens.
 */
package app.font;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import typeface.TypefaceFactory;

public class TypefaceDelivery implements Runnable {
    public final FontRequestCallback mTarget;
    public final Typeface mTypeface;

    public TypefaceDelivery(ResultDispatcher resultDispatcher, FontRequestCallback target, Typeface typeface) {
        mTarget = target;
        mTypeface = typeface;
    }

    @Override public void run() {
        ResourcesCompat.FontCallback callback = ((TypefaceFactory.CallbackAdapter) mTarget).fontCallback;
        if (callback != null) callback.onFontRetrieved(mTypeface);
    }
}
