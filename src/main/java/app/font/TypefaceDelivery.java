package app.font;

import android.graphics.Typeface;

import fontrequest.FontTarget;
import resources.ResourceFonts;
import typeface.TypefaceFactory;

public class TypefaceDelivery implements Runnable {
    public final FontTarget mTarget;
    public final Typeface mTypeface;

    public TypefaceDelivery(ResultDispatcher resultDispatcher, FontTarget target, Typeface typeface) {
        mTarget = target;
        mTypeface = typeface;
    }

    @Override public void run() {
        // Runs on the dispatcher's handler thread. The cast requires the target to be a
        // TypefaceFactory.CallbackAdapter, and a null callback drops the typeface silently.
        FontTarget target = this.mTarget;
        Typeface typeface = this.mTypeface;
        ResourceFonts.FontResultCallback callback = ((TypefaceFactory.CallbackAdapter) target).fontCallback;
        if (callback != null) callback.deliverTypeface(typeface);
    }
}
