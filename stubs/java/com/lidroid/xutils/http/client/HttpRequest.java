// Stands in for xUtils' request methods (com.lidroid.xutils.http.client.HttpRequest.HttpMethod).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST exist here, while xUtils' HttpMethod also has PUT, DELETE, HEAD, OPTIONS,
     * TRACE and CONNECT.
     */
    public enum HttpMethod {
        GET,
        POST
    }
}
