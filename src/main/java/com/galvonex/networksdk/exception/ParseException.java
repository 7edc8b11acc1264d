/*
 * Marks a failure to turn the server's data into a result, keeping the cause.
 */
package com.galvonex.networksdk.exception;

public class ParseException extends NetworkException {

    public ParseException(Throwable cause) {
        super(cause);
    }
}
