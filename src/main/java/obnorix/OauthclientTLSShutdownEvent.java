/*
 * Holds the host for a TLS shutdown event; the field starts null and is set by package code.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientTLSShutdownEvent extends EventObject {

public String host;    

    OauthclientTLSShutdownEvent(Object source) {
        super(source);
        host = null;
    }
  }
