// Stands in for xUtils' response (com.lidroid.xutils.http.ResponseInfo): result holds the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public T result;

    /**
     * Only the body is kept here, while xUtils' ResponseInfo also carries the status code.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
