/*
 * Holds the host and hint for a TLS PSK event; both fields start null and are set by package code.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientTLSPSKEvent extends EventObject {

public String host;
public String hint;    

    OauthclientTLSPSKEvent(Object source) {
        super(source);
        host = null;
        hint = null;
    }
  }
