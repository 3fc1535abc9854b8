/*
 * Fetches a downloadable font through FontsContractCompat and turns the provider's answer into a
 * LoadResult that holds either a Typeface or a FontRequestCallback failure code. fetchTypeface
 * first checks a name-keyed cache and stores each successful Typeface there, so later calls with
 * the same name skip the provider. The static executor runs work on at most one
 * background-priority thread.
 */
package app.font;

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
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FontLoader {
    /**
     * With allowCoreThreadTimeOut set below, an idle worker ends after 10000 ms, and
     * PriorityThreadFactory makes a new one named fonts-androidx when work arrives again.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(0 /* corePoolSize */, 1 /* maxPoolSize */,
            10000 /* keepAliveTime */, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(),
            new PriorityThreadFactory("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND));

    static { ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true); }

    public static final Object lock = new Object();

    public static final SimpleArrayMap<String, ArrayList<Consumer<LoadResult>>> pending = new SimpleArrayMap<>();
    /**
     * Holds at most 16 typefaces and evicts the least recently used first; the key is only the
     * name, so a hit returns the stored typeface whatever weight is passed.
     */
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);

    /**
     * Either a typeface with statusCode RESULT_OK or a failure code with a null typeface;
     * ResultDispatcher branches on statusCode alone.
     */
    public static final class LoadResult {
        public final int statusCode;
        public final Typeface typeface;

        public LoadResult(Typeface typeface) {
            this.typeface = typeface;
            statusCode = FontRequestCallback.RESULT_OK;
        }

        public LoadResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }
    }

    /**
     * fetchFonts queries the provider synchronously, so this blocks the calling thread; weight is
     * used only when building a new typeface, not on a cache hit.
     */
    public static LoadResult fetchTypeface(String fontName, Context ctx, FontRequest request, int weight) {
        final Typeface cached = cache.get(fontName);
        if (cached != null) return new LoadResult(cached);

        FontFamilyResult familyResult;
        try {
            // The null argument is the CancellationSignal, so the query cannot be cancelled once
            // started.
            familyResult = FontsContractCompat.fetchFonts(ctx, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            // The provider package is missing. Below, an empty font list is FONT_NOT_FOUND, provider
            // status 1 is WRONG_CERTIFICATES, and any other status or a failed typeface creation is
            // FONT_LOAD_ERROR.
            return new LoadResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        int statusCode;
        if (familyResult.getStatusCode() == FontFamilyResult.STATUS_OK) {
            FontInfo[] results = familyResult.getFonts();
            if (results == null || results.length == 0) {
                statusCode = FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
            } else {
                statusCode = FontRequestCallback.RESULT_OK;
                // The first non-zero font result decides: negative ones become load errors, positive ones are kept.
                for (FontInfo result : results) {
                    int resultCode = result.getResultCode();
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        // Example: result codes {0, 3, -1} stop the loop at 3, so statusCode
                        // becomes 3 and the -1 is never examined; {0, -2} gives FONT_LOAD_ERROR.
                        statusCode = resultCode < 0 ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR : resultCode;
                        break;
                    }
                }
            }
        } else if (familyResult.getStatusCode() == FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
            statusCode = FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
        } else {
            statusCode = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
        }
        // Only RESULT_OK goes on to build a typeface; every other code returns here with a null
        // typeface.
        if (statusCode != FontRequestCallback.RESULT_OK) {
            return new LoadResult(statusCode);
        }
        // Again no CancellationSignal; the whole FontInfo array and the requested weight go to
        // createFromFontInfo, which may return null.
        Typeface typeface = TypefaceCompat.createFromFontInfo(ctx, null, familyResult.getFonts(), weight);
        if (typeface != null) {
            // Only successes are cached, so a name that failed is fetched from the provider again
            // on the next call.
            cache.put(fontName, typeface);
            return new LoadResult(typeface);
        }
        return new LoadResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }
}
