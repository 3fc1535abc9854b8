package app.font;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

/**
 * Runs a callable and posts its result (null on failure) to a handler.
 */
public class CallbackTask<T> implements Runnable {
    public Callable<T> callable;
    public Consumer<T> callback;
    public Handler handler;

    public CallbackTask(Handler handler, Callable<T> c, Consumer<T> callback) {
        this.callable = c;
        this.callback = callback;
        this.handler = handler;
    }

    @Override // Runnable
    public void run() {
        T t = null;
        try {
            // Any exception becomes a null result, so the consumer cannot tell a failure from a
            // callable that returned null.
            t = callable.call();
        } catch (Exception e) {}
        final Consumer<T> cb = callback;
        final T t2 = t;
        // The consumer always runs on the handler's thread, even after a failure.
        handler.post(new Runnable() {
            @Override public void run() {
                cb.accept(t2);
            }
        });
    }
}
