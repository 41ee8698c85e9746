/*
 * Holds the host, version, cipher suite and connection id of an established TLS connection, plus a
 * public abort flag that starts false; other fields start null.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientTLSEstablishedEvent extends EventObject {

public String host;
public String version;
public String ciphersuite;
public byte[] connectionId;
public boolean abort;    

    OauthclientTLSEstablishedEvent(Object source) {
        super(source);
        host = null;
        version = null;
        ciphersuite = null;
        connectionId = null;
        abort = false;
    }
  }
