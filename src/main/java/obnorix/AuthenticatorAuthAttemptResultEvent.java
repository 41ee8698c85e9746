/*
 * Carries the outcome of one authentication attempt to the listener; Authenticator reads authRes
 * and remainingAuthMethods back after the handler returns.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthAttemptResultEvent extends EventObject {
    
    public String userID;
    public String authMethod;
    public int authRes;
    public String remainingAuthMethods;


    AuthenticatorAuthAttemptResultEvent(Object source) {
        super(source);

        userID = null;
        authMethod = null;
        authRes = 0;
        remainingAuthMethods = null;
    }
}
