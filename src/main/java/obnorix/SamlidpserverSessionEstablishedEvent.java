/*
 * Event object reporting a session set up on a connection for a username. Its fields start at zero
 * or null.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverSessionEstablishedEvent extends EventObject {
    public long connectionID;
    public String username;

    SamlidpserverSessionEstablishedEvent(Object source) {
        super(source);

        this.connectionID = 0;  
        this.username = null;  
    }
}
