package obnorix;

import java.util.EventObject;

/**
 * Carries data received on one connection.
 */
public class TlsserverDataEvent extends EventObject {

    /**
     * A unique identifier associated with connection.
     */
    public long connectionID = 0L;

    /**
     * The received data.
     */
    public byte[] buffer = null;

    TlsserverDataEvent(Object source) {
        super(source);
    }
}
