package com.briritor.kernel.net.exception;

/**
 * A failed HTTP exchange: an error code and the cause, if any.
 */
public class HttpException extends Exception {

    public HttpException(int code, Throwable cause) {
        super("HTTP error " + code, cause);
    }
}
