/*
 * Runnable posted by ResultDispatcher that reports a failed font fetch: it passes the stored error
 * code to the font callback of the target, and does nothing when that callback is null.
 */
package app.font;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import typeface.TypefaceFactory;

public class FailureDelivery implements Runnable {
    public final FontRequestCallback mTarget;
    public final int mErrorCode;

    public FailureDelivery(ResultDispatcher resultDispatcher, FontRequestCallback target, int errorCode) {
        mTarget = target;
        mErrorCode = errorCode;
    }

    @Override
    public void run() {
        // The target must be a TypefaceFactory.CallbackAdapter, or this cast throws
        // ClassCastException on the handler's thread.
        ResourcesCompat.FontCallback callback = ((TypefaceFactory.CallbackAdapter) mTarget).fontCallback;
        if (callback != null) callback.onFontRetrievalFailed(mErrorCode);
    }
}
