/*
 * Event object naming the connection whose session closed. Its id starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverSessionClosedEvent extends EventObject {
    public long connectionID;

    SamlidpserverSessionClosedEvent(Object source) {
        super(source);

        this.connectionID = 0;  
    }
}
