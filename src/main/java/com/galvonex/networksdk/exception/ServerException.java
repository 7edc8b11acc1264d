package com.galvonex.networksdk.exception;

/**
 * The server answered with success false; carries its error code and message.
 */
public class ServerException extends NetworkException {

    private final int errorCode;

    public ServerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
