/*
 * Error report with a numeric code and text; Authenticator sends code -1 when a listener handler
 * throws.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorErrorEvent extends EventObject {
    
    public int errorCode;
    public String description;


    AuthenticatorErrorEvent(Object source) {
        super(source);

        errorCode = 0;
        description = null;
    }
}
