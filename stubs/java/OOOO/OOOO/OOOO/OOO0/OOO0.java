// Stands in for the HTTP client library's failure (OOOO.OOOO.OOOO.OOO0.OOO0): the HTTP status
// code of the failed request (0 when the request got no answer) and its message.
package OOOO.OOOO.OOOO.OOO0;

public class OOO0 extends Exception {

    private final int code;

    public OOO0(int code, String message) {
        super(message);
        this.code = code;
    }

    public int OOOO() {
        return code;
    }
}
