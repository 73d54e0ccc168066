package app.callback;

/**
 * Callback with a success and an error notification.
 */
public interface Callback {

    /**
     * Both callbacks take no arguments, so any result or error detail must reach the caller by
     * other means.
     */
    void onSuccess();

    void onError();

}
