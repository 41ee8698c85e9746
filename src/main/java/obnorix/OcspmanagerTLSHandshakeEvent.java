/*
 * Holds the host of a TLS handshake and an abort flag, which Ocspmanager copies back after the
 * handler runs.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerTLSHandshakeEvent extends EventObject {

public String host;
public boolean abort;    

    OcspmanagerTLSHandshakeEvent(Object source) {
        super(source);
        host = null;
        abort = false;
    }
  }
