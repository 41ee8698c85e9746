package obnorix;

import java.util.EventObject;

public class DcauthSignRequestEvent extends EventObject {
  public int method;
  public String hashAlgorithm;
  public byte[] hash;
  public String keyID;
  public String pars;
  public String methodPars;
  /**
   * Public and non-final: every listener receives and may overwrite this one object.
   */
  public boolean allow;

  DcauthSignRequestEvent(Object source) {
    super(source);
  }
}
