/*
 * Holds the data for a custom authentication start. After the handler returns, authMethodPars and
 * authMethodData are both copied back to the engine.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorCustomAuthStartEvent extends EventObject {
    
    public String userID;
    public String authMethod;
    public String authMethodPars;
    public String authMethodData;


    AuthenticatorCustomAuthStartEvent(Object source) {
        super(source);

        userID = null;
        authMethod = null;
        authMethodPars = null;
        authMethodData = null;
    }
}
