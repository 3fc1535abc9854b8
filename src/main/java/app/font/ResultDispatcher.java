/*
 * Posts a font result to the handler's thread: a RESULT_OK result becomes a TypefaceDelivery
 * carrying its typeface, anything else a FailureDelivery carrying its status code, both aimed at
 * the same target callback.
 */
package app.font;

import android.os.Handler;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Helper class for dispatching font results using a given handler.
 */
public class ResultDispatcher {
    public final FontRequestCallback mTarget;
    public final Handler mHandler;

    public ResultDispatcher(FontRequestCallback target, Handler handler) {
        mTarget = target;
        mHandler = handler;
    }

    public void dispatchResult(FontLoader.LoadResult result) {
        if (result.statusCode == FontRequestCallback.RESULT_OK) {
            mHandler.post(new TypefaceDelivery(this, mTarget, result.typeface));
        } else {
            mHandler.post(new FailureDelivery(this, mTarget, result.statusCode));
        }
    }
}
