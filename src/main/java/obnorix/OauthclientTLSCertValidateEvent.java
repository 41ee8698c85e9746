/*
 * Holds the server host, server IP and an accept flag for a certificate-validation event; accept
 * starts false and is a public field a handler can set.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientTLSCertValidateEvent extends EventObject {

public String serverHost;
public String serverIP;
public boolean accept;    

    OauthclientTLSCertValidateEvent(Object source) {
        super(source);
        serverHost = null;
        serverIP = null;
        accept = false;
    }
  }
