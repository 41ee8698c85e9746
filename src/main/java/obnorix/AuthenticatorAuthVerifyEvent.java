/*
 * Asks the listener to verify a token. valid starts from the engine's incoming verdict, and
 * whatever the handler leaves there is returned to the engine.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthVerifyEvent extends EventObject {
    
    public String userID;
    public String authMethod;
    public String authToken;
    public String authMethodData;
    public boolean valid;


    AuthenticatorAuthVerifyEvent(Object source) {
        super(source);

        userID = null;
        authMethod = null;
        authToken = null;
        authMethodData = null;
        valid = false;
    }
}
