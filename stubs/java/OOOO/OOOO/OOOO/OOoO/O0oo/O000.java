// Stands in for the HTTP client library's request methods (OOOO.OOOO.OOOO.OOoO.O0oo.O000.OOOO_2).
package OOOO.OOOO.OOOO.OOoO.O0oo;

public class O000 {

    public enum OOOO_2 {
        GET,
        POST
    }
}
