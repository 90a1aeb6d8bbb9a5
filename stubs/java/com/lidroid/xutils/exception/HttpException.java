// Stands in for xUtils' HTTP failure (com.lidroid.xutils.exception.HttpException): the HTTP status
// code of the failed request (0 when the request got no answer) and its message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
