package com.qualezo.transcoder;

/**
 * Receives the outcome of an asynchronous step, such as a permission request.
 */
public interface ResultCallbackHandler<T> {
    void onResult(T result);
}
