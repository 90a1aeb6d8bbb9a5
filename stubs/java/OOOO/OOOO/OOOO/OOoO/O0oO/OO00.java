// Stands in for the HTTP client library's request callback (OOOO.OOOO.OOOO.OOoO.O0oO.OO00):
// called on the main thread, with the response on success or the failure and its message.
package OOOO.OOOO.OOOO.OOoO.O0oO;

import OOOO.OOOO.OOOO.OOO0.OOO0;
import OOOO.OOOO.OOOO.OOoO.O0O0;

public abstract class OO00<T> {

    public abstract void OOOO(O0O0<T> responseInfo);

    public abstract void OOOO(OOO0 error, String msg);
}
