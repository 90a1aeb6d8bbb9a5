// Stands in for xUtils' request parameters (com.lidroid.xutils.http.RequestParams):
// setBodyEntity sets the body the request sends.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity entity;

    public void setBodyEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}
