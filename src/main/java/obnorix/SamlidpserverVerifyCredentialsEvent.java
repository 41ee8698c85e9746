/*
 * Event object holding a connection's username, password and body for a credentials check, with a
 * public accept flag.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverVerifyCredentialsEvent extends EventObject {
    public long connectionID;
    public String username;
    public String password;
    public String body;
    public boolean accept;

    SamlidpserverVerifyCredentialsEvent(Object source) {
        super(source);

        this.connectionID = 0;  
        this.username = null;  
        this.password = null;  
        this.body = null;  
        // accept starts false and stays false unless a handler sets it to true.
        this.accept = false;  
    }
}
