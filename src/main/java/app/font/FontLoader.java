package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FontLoader {
    /**
     * There is at most one worker thread, and it exits after 10 seconds idle because core threads
     * may time out. Queued loads run strictly one at a time.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(0 /* corePoolSize */, 1 /* maxPoolSize */,
            10000 /* keepAliveTime */, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(),
            new PriorityThreadFactory("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND));

    static { ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true); }

    public static final Object lock = new Object();

    public static final SimpleArrayMap<String, ArrayList<Consumer<LoadResult>>> pending = new SimpleArrayMap<>();
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);

    public static final class LoadResult {
        public final int statusCode;
        public final Typeface typeface;

        @SuppressLint("WrongConstant")
        public LoadResult(Typeface typeface) {
            this.typeface = typeface;
            statusCode = 0;
        }

        public LoadResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }
    }

    /**
     * A cache hit by fontName skips the provider query, and weight plays no part in the lookup. So
     * a cached typeface is returned for any weight.
     */
    public static LoadResult fetchTypeface(String fontName, Context ctx, FontRequest loader, int weight) {
        final Typeface t = cache.get(fontName);
        if (t != null) return new LoadResult(t);

        FontFamilyResult provider;
        try {
            provider = FontsContractCompat.fetchFonts(ctx, null, loader);
        } catch (PackageManager.NameNotFoundException e) {
            // -1 means the provider package was not found. Other codes: 1 for an empty font list,
            // -2 for provider status 1, and -3 for any other provider status or a failed typeface
            // creation.
            return new LoadResult(-1);
        }
        int ftc;
        boolean isSuccess = provider.getStatusCode() == 0;
        if (isSuccess) {
            FontInfo[] results = provider.getFonts();
            if (results == null || results.length == 0) {
                ftc = 1;
            } else {
                ftc = 0;
                // The first non-zero font result decides: negative ones become -3, positive ones are kept.
                for (FontInfo result : results) {
                    int resultCode = result.getResultCode();
                    if (resultCode != 0) {
                        ftc = resultCode < 0 ? -3 : resultCode;
                        break;
                    }
                }
            }
        } else if (provider.getStatusCode() == 1) {
            ftc = -2;
        } else {
            ftc = -3;
        }
        if (ftc != 0) {
            return new LoadResult(ftc);
        }
        FontInfo[] res = provider.getFonts();
        Typeface typeface = TypefaceCompat.createFromFontInfo(ctx, null, res, weight);
        boolean isNotNull = typeface != null;
        if (isNotNull) {
            // Only successful typefaces are cached, in a cache built with a bound of 16.
            cache.put(fontName, typeface);
            return new LoadResult(typeface);
        }
        return new LoadResult(-3);
    }
}
