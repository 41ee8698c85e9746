package obnorix;

import java.util.EventObject;

public class DcauthwebserverSignRequestEvent extends EventObject {
  public long connectionId;
  public int method;
  public String hashAlgorithm;
  public byte[] hash;
  public String keyID;
  public String pars;
  public String methodPars;
  /**
   * Listeners share this one object, so a later listener can overwrite an earlier decision.
   */
  public boolean allow;

  DcauthwebserverSignRequestEvent(Object source) {
    super(source);
  }
}
