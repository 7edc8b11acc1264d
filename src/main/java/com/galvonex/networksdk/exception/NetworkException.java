/*
 * The base failure type that Response holds and every callback's onFail receives.
 */
package com.galvonex.networksdk.exception;

/**
 * Any failure of a request: transport, server answer or parsing.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        // A cause without a message falls back to its toString, so a bare NullPointerException
        // gives "java.lang.NullPointerException" instead of null.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
