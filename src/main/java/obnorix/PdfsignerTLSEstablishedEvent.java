package obnorix;

import java.util.EventObject;

/**
 * Created only within obnorix; it is delivered to listeners by TLSEstablished.
 */
public class PdfsignerTLSEstablishedEvent extends EventObject {
  public String host;
  public String version;
  public String ciphersuite;
  public byte[] connectionId;
  public boolean abort;

  PdfsignerTLSEstablishedEvent(Object source) {
    super(source);
  }
}
