/*
 * Event object carrying only a host string, which is null until a caller sets it.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientTLSShutdownEvent extends EventObject {
    public String host = null;

    KmipclientTLSShutdownEvent(Object source) {
        super(source);
    }
}
