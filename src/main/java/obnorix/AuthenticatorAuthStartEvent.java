/*
 * Announces the start of authentication for a user; authMethods is copied back to the engine after
 * the handler returns.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthStartEvent extends EventObject {
    
    public String userID;
    public String authMethods;


    AuthenticatorAuthStartEvent(Object source) {
        super(source);

        userID = null;
        authMethods = null;
    }
}
