// Stands in for the HTTP client library's request parameters (OOOO.OOOO.OOOO.OOoO.O0OO):
// OOOO(entity) sets the body the request sends.
package OOOO.OOOO.OOOO.OOoO;

import org.apache.http.HttpEntity;

public class O0OO {

    private HttpEntity entity;

    public void OOOO(HttpEntity entity) {
        this.entity = entity;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}
