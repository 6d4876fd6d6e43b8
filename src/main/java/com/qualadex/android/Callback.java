package com.qualadex.android;

/**
 * Receives the result of an asynchronous operation.
 */
public interface Callback<T> {
    void handleResult(T result);
}
