package app.font;

import fontrequest.FontTarget;
import resources.ResourceFonts;
import typeface.TypefaceFactory;

public class FailureDelivery implements Runnable {
    public final FontTarget mTarget;
    public final int mErrorCode;

    public FailureDelivery(ResultDispatcher resultDispatcher, FontTarget target, int errorCode) {
        mTarget = target;
        mErrorCode = errorCode;
    }

    @Override
    public void run() {
        FontTarget target = this.mTarget;
        int i = this.mErrorCode;
        // The cast requires the target to be a TypefaceFactory.CallbackAdapter; with no callback
        // set, the error code is dropped.
        ResourceFonts.FontResultCallback callback = ((TypefaceFactory.CallbackAdapter) target).fontCallback;
        if (callback != null) callback.deliverFailure(i);
    }
}
