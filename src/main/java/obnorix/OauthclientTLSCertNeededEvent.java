/*
 * Holds the host and CA names for a client-certificate request event; both start null and can only
 * be created inside this package.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientTLSCertNeededEvent extends EventObject {

public String host;
public String CANames;    

    OauthclientTLSCertNeededEvent(Object source) {
        super(source);
        host = null;
        CANames = null;
    }
  }
