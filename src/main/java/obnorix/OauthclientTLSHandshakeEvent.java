/*
 * Holds the host of a TLS handshake event and a public abort flag that starts false; instances are
 * created only within this package.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientTLSHandshakeEvent extends EventObject {

public String host;
public boolean abort;    

    OauthclientTLSHandshakeEvent(Object source) {
        super(source);
        host = null;
        abort = false;
    }
  }
