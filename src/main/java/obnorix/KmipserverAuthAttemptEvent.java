/*
 * Authentication event; the handler's final allow value is copied back to the server's caller.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverAuthAttemptEvent extends EventObject {
    public long connectionId = 0;
    public String username = null;
    public String password = null;
    public boolean allow = false;

    KmipserverAuthAttemptEvent(Object source) {
        super(source);
    }
}
