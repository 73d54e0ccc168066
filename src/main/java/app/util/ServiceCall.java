/*
 * Splits background work into producing a result and then applying it, on separate threads.
 */
package app.util;

/**
 * Work handed to CallbackTask, SimpleCallbackTask or ImageLoadTask: invoke runs on the worker
 * thread and its result is passed to handleResult on the UI thread.
 */
public interface ServiceCall {

    Object invoke(Object... params);

    void handleResult(Object result);
}
