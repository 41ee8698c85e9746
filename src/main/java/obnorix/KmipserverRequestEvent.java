/*
 * Request event naming the connection, operation and user; the handler's reject value is copied
 * back.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverRequestEvent extends EventObject {
    public long connectionId = 0;
    public String operation = null;
    public String username = null;
    public boolean reject = false;

    KmipserverRequestEvent(Object source) {
        super(source);
    }
}
