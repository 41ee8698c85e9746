/*
 * Event object carrying a host string and an abort flag, defaulting to null and false.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientTLSHandshakeEvent extends EventObject {
    public String host = null;
    public boolean abort = false;

    KmipclientTLSHandshakeEvent(Object source) {
        super(source);
    }
}
