/*
 * Thrown by RequestManager for an empty HTTP answer or success false, with the envelope's error as
 * its message.
 */
package com.galvonex.networksdk.exception;

/**
 * The server answered with success false; carries its error message.
 */
public class ServerException extends NetworkException {

    public ServerException(String message) {
        super(message);
    }
}
