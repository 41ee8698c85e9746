package obnorix;

import java.util.EventObject;

public class DcauthSignRequestCompletedEvent extends EventObject {
  public int method;
  public String hashAlgorithm;
  public byte[] hash;
  public String keyID;
  public String pars;
  public String methodPars;
  public byte[] signature;

  /**
   * EventObject throws IllegalArgumentException when source is null, so a source is required.
   */
  DcauthSignRequestCompletedEvent(Object source) {
    super(source);
  }
}
