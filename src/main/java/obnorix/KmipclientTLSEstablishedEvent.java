/*
 * Connection details for TLSEstablished; the handler's abort value is copied back to the engine's
 * abort flag.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientTLSEstablishedEvent extends EventObject {

  public String host = null;

  public String version = null;

  public String ciphersuite = null;

  public byte[] connectionId = null;

  public boolean abort = false;

  KmipclientTLSEstablishedEvent(Object source) {
  	super(source);
  }

}
