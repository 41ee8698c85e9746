/*
 * Carries an intercept callback's opId, id and object; the fields keep Java defaults until
 * Authenticator fills them.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorSupercoreInterceptEvent extends EventObject {

    public int opId;
    public String id;
    public Object obj;

    AuthenticatorSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
