package app.font;

import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontRequest;

import fontprovider.FolderFontProvider;
import typeface.TypefaceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontTest {
    /**
     * One signature set holding one certificate. Its bytes must equal the Signature installed for
     * the provider package, or the fetch fails with -2.
     */
    static final List<List<byte[]>> CERTS = singletonList(singletonList(new byte[] {1, 2, 3}));
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The package name is fixed to the one installed in fetchTypeface, so only the authority,
     * query, certificates and cache name vary.
     */
    FontLoader.LoadResult fetch(String name, String authority, String query, List<List<byte[]>> certs) {
        return FontLoader.fetchTypeface(name, app, new FontRequest(authority, "com.example.fonts", query, certs), 0);
    }

    @Test public void fetchTypeface() throws Exception {
        // the provider app: a signed package holding the stand-in provider and its fonts folder
        ProviderInfo pi = new ProviderInfo();
        pi.authority = "fonts.standin"; pi.packageName = "com.example.fonts"; pi.name = FolderFontProvider.class.getName();
        PackageInfo p = new PackageInfo();
        p.packageName = pi.packageName; p.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})}; p.providers = new ProviderInfo[] {pi};
        shadowOf(app.getPackageManager()).installPackage(p);
        Robolectric.buildContentProvider(FolderFontProvider.class).create(pi);
        File dir = new File(app.getFilesDir(), "fonts");
        assertTrue(new File(dir, "Broken.ttf").mkdirs()); // listed, but cannot be opened as a file
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            Files.copy(in, new File(dir, "Clock.ttf").toPath());
        }

        // Each failure code comes from one setup fault: -1 unknown authority, -2 certificate
        // mismatch, 1 no such font, 3 the provider's own result code, -3 Broken.ttf being a
        // directory.
        assertEquals(-1, fetch("a", "fonts.absent", "name=Clock", CERTS).statusCode);
        assertEquals(-2, fetch("a", "fonts.standin", "name=Clock", singletonList(singletonList(new byte[] {9}))).statusCode);
        assertEquals(1, fetch("a", "fonts.standin", "name=None", CERTS).statusCode);
        assertEquals(3, fetch("a", "fonts.standin", "Clock", CERTS).statusCode); // font result code (malformed query) kept
        assertEquals(-3, fetch("a", "fonts.standin", "name=Broken", CERTS).statusCode);
        // All the failed fetches used the name "a", and none of them may leave a cache entry.
        assertNull(FontLoader.cache.get("a"));

        // The cache key is the name, not the query. The next fetch uses an absent authority and an
        // empty query, so only a cache hit can return a typeface.
        FontLoader.LoadResult ok = fetch("Clock", "fonts.standin", "name=Clock", CERTS);
        assertEquals(0, ok.statusCode);
        assertNotNull(ok.typeface);
        // cached by name: the provider is not asked again
        assertSame(ok.typeface, fetch("Clock", "fonts.absent", "", CERTS).typeface);
    }

    @Test public void deliveryOnHandlers() throws Exception {
        final List<Object> got = new ArrayList<>();
        ResourcesCompat.FontCallback cb = new ResourcesCompat.FontCallback() {
            @Override public void onFontRetrieved(Typeface t) { got.add(t); }
            @Override public void onFontRetrievalFailed(int code) { got.add(code); }
        };
        Handler main = new Handler(Looper.getMainLooper());
        // The dispatcher posts to the handler instead of calling back at once. Nothing may arrive
        // before the main looper runs.
        ResultDispatcher d = new ResultDispatcher(new TypefaceFactory.CallbackAdapter(cb), main);
        d.dispatchResult(new FontLoader.LoadResult(Typeface.DEFAULT));
        d.dispatchResult(new FontLoader.LoadResult(-2));
        d.dispatchResult(new FontLoader.LoadResult(3));
        // A null callback is accepted: its -1 result is dropped and adds nothing to got.
        new ResultDispatcher(new TypefaceFactory.CallbackAdapter(null), main).dispatchResult(new FontLoader.LoadResult(-1));
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Results arrive in posting order. A typeface goes to onFontRetrieved and each nonzero
        // status to onFontRetrievalFailed, 3 included.
        assertEquals(Arrays.asList(Typeface.DEFAULT, -2, 3), got);

        // CallbackTask on the font executor (PriorityThreadFactory threads), result posted to the handler
        got.clear();
        FontLoader.executor.execute(new CallbackTask<String>(main,
                () -> Thread.currentThread().getName() + ":" + Process.getThreadPriority(Process.myTid()), got::add));
        // A task that throws delivers null instead of letting the exception escape.
        FontLoader.executor.execute(new CallbackTask<String>(main, () -> { throw new IOException(); }, got::add));
        // The tasks run on executor threads, so the looper is idled again and again, up to 500 ×
        // 10 ms ≈ 5 s, until both results are posted.
        for (int i = 0; i < 500 && got.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("fonts-androidx:" + Process.THREAD_PRIORITY_BACKGROUND, null), got);
    }
}
