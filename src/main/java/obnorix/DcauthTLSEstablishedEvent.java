package obnorix;

import java.util.EventObject;

public class DcauthTLSEstablishedEvent extends EventObject {
  public String host;
  public String version;
  public String ciphersuite;
  public byte[] connectionId;
  /**
   * Public and writable; all listeners handle the same instance, in turn.
   */
  public boolean abort;

  DcauthTLSEstablishedEvent(Object source) {
    super(source);
  }
}
