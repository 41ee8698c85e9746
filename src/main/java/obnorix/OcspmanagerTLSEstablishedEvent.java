/*
 * Holds the host, version, cipher suite and connection id of an established connection;
 * Ocspmanager reads the abort flag back after the handler returns.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerTLSEstablishedEvent extends EventObject {

public String host;
public String version;
public String ciphersuite;
public byte[] connectionId;
public boolean abort;    

    OcspmanagerTLSEstablishedEvent(Object source) {
        super(source);
        host = null;
        version = null;
        ciphersuite = null;
        connectionId = null;
        abort = false;
    }
  }
