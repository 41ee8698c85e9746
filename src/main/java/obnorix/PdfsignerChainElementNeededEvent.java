package obnorix;

import java.util.EventObject;

/**
 * Created only inside obnorix; it is passed to PdfsignerEventListener.chainElementNeeded.
 */
public class PdfsignerChainElementNeededEvent extends EventObject {
  public int kind;
  public String certRDN;
  public String CACertRDN;

  PdfsignerChainElementNeededEvent(Object source) {
    super(source);
  }
}
