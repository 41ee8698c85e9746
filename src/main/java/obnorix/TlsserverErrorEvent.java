package obnorix;

import java.util.EventObject;

/**
 * Also used for exceptions thrown by other event handlers; errorCode is then -1.
 */
public class TlsserverErrorEvent extends EventObject {

    /**
     * A unique identifier associated with connection.
     */
    public long connectionID = 0L;

    /**
     * An error code.
     */
    public int errorCode = 0;

    /**
     * An error message.
     */
    public String description = null;

    TlsserverErrorEvent(Object source) {
        super(source);
    }
}
