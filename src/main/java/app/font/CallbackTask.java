/*
 * Runs a Callable on whichever thread executes this Runnable and hands the result to a Consumer on
 * the Handler's thread, so work happens in the background while the callback runs where the
 * Handler lives.
 */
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

    public CallbackTask(Handler handler, Callable<T> callable, Consumer<T> callback) {
        this.callable = callable;
        this.callback = callback;
        this.handler = handler;
    }

    @Override // Runnable
    public void run() {
        T result = null;
        try {
            result = callable.call();
        } catch (Exception e) {}
        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final variables, and result is reassigned inside the try.
        final T finalResult = result;
        handler.post(new Runnable() {
            @Override public void run() {
                callback.accept(finalResult);
            }
        });
    }
}
