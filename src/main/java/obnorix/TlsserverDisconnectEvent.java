package obnorix;

import java.util.EventObject;

/**
 * Raised when a connection with the given identifier closes.
 */
public class TlsserverDisconnectEvent extends EventObject {

    /**
     * A unique identifier associated with connection.
     */
    public long connectionID = 0L;

    TlsserverDisconnectEvent(Object source) {
        super(source);
    }
}
