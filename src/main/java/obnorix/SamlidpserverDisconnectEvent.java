/*
 * Event object naming a disconnected connection by id, which starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverDisconnectEvent extends EventObject {
    public long connectionID;

    SamlidpserverDisconnectEvent(Object source) {
        super(source);

        this.connectionID = 0;  
    }
}
