/*
 * Reports the start of one authentication attempt. Authenticator reads no field back, so edits
 * have no effect.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthAttemptStartEvent extends EventObject {
    
    public String userID;
    public String authMethod;
    public String remainingAuthMethods;


    AuthenticatorAuthAttemptStartEvent(Object source) {
        super(source);

        userID = null;
        authMethod = null;
        remainingAuthMethods = null;
    }
}
