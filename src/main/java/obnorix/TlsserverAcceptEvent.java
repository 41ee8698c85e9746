package obnorix;

import java.util.EventObject;

/**
 * Raised for each incoming connection before it is taken; set accept to admit it.
 */
public class TlsserverAcceptEvent extends EventObject {

    /**
     * A textual representation of the remote party's IP.
     */
    public String remoteAddress = null;

    /**
     * The remote party's port.
     */
    public int remotePort = 0;

    /**
     * Whether the incoming connection is accepted.
     */
    public boolean accept = false;

    TlsserverAcceptEvent(Object source) {
        super(source);
    }
}
