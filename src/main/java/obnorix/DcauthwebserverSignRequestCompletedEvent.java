package obnorix;

import java.util.EventObject;

public class DcauthwebserverSignRequestCompletedEvent extends EventObject {
  public long connectionId;
  public int method;
  public String hashAlgorithm;
  public byte[] hash;
  public String keyID;
  public String pars;
  public String methodPars;
  /**
   * Public and non-final: each listener sees, and may replace, this shared array reference.
   */
  public byte[] signature;

  DcauthwebserverSignRequestCompletedEvent(Object source) {
    super(source);
  }
}
