package typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

public class TypefaceFactory {
    /**
     * A font request callback that carries the resources font callback the results go to.
     */
    public static class CallbackAdapter extends FontsContractCompat.FontRequestCallback {
        /**
         * This class overrides no FontRequestCallback method. fontCallback is only held here.
         */
        public final ResourcesCompat.FontCallback fontCallback;

        public CallbackAdapter(ResourcesCompat.FontCallback fontCallback) {
            this.fontCallback = fontCallback;
        }
    }
}
