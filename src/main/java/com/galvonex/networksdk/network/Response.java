/*
 * Pairs a result with an error and is built only through success and error. Callback splits
 * delivery by isSuccess into onSuccess or onFail.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;

/**
 * The outcome of one request: its parsed result, or the failure.
 */
public class Response<T> {

    private final T result;
    private final NetworkException error;

    private Response(T result, NetworkException error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(NetworkException error) {
        return new Response<>(null, error);
    }

    /**
     * Success is judged by the error alone. A success with a null result, as when the data parsed
     * to null, still counts as a success.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public NetworkException getError() {
        return error;
    }

    /**
     * Receives a request's response on the main thread.
     */
    public interface Listener<T> {
        void onResponse(Response<T> response);
    }

    /**
     * A listener split into success and failure.
     */
    public abstract static class Callback<T> implements Listener<T> {

        /**
         * Final, so subclasses fill in the two branches but never change the dispatch.
         */
        @Override
        public final void onResponse(Response<T> response) {
            if (response.isSuccess()) {
                onSuccess(response.getResult());
            } else {
                onFail(response.getError());
            }
        }

        protected abstract void onSuccess(T result);

        protected abstract void onFail(NetworkException exception);
    }
}
