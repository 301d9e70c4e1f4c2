// Stands in for xUtils 2's HttpException: why a request failed (an I/O error, or an HTTP status of 300 or more).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
