package obnorix;

import java.util.EventObject;

/**
 * Raised when a client connection has been set up, with its identifier.
 */
public class TlsserverConnectEvent extends EventObject {

    /**
     * A unique identifier associated with connection.
     */
    public long connectionID = 0L;

    /**
     * A textual representation of the remote party's IP.
     */
    public String remoteAddress = null;

    /**
     * The remote party's port.
     */
    public int remotePort = 0;

    TlsserverConnectEvent(Object source) {
        super(source);
    }
}
