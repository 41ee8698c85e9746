/*
 * Event object describing a new connection by id, remote address and port. All public fields start
 * at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverConnectEvent extends EventObject {
    public long connectionId;
    public String remoteAddress;
    public int remotePort;

    SamlidpserverConnectEvent(Object source) {
        super(source);

        this.connectionId = 0;  
        this.remoteAddress = null;  
        this.remotePort = 0;  
    }
}
