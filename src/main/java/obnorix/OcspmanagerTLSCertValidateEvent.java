/*
 * Holds server host, IP and an accept flag for certificate validation; Ocspmanager copies accept
 * back to the core after the handler.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerTLSCertValidateEvent extends EventObject {

public String serverHost;
public String serverIP;
public boolean accept;    

    OcspmanagerTLSCertValidateEvent(Object source) {
        super(source);
        serverHost = null;
        serverIP = null;
        accept = false;
    }
  }
