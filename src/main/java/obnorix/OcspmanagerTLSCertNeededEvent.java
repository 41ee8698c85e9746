/*
 * Holds the host and CA names for a client-certificate request; both start null and are filled by
 * Ocspmanager.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerTLSCertNeededEvent extends EventObject {

public String host;
public String CANames;    

    OcspmanagerTLSCertNeededEvent(Object source) {
        super(source);
        host = null;
        CANames = null;
    }
  }
