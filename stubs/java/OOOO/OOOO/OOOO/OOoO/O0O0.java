// Stands in for the HTTP client library's response (OOOO.OOOO.OOOO.OOoO.O0O0): OOOO holds the body.
package OOOO.OOOO.OOOO.OOoO;

public class O0O0<T> {

    public T OOOO;

    public O0O0(T result) {
        this.OOOO = result;
    }
}
