package obnorix;

import java.util.EventObject;

public class DcauthwebserverExternalSignEvent extends EventObject {
  public long connectionID;
  public String operationId;
  public String hashAlgorithm;
  public String pars;
  public String data;
  /**
   * Public and non-final: listeners share this instance and may overwrite it.
   */
  public String  signedData;

  DcauthwebserverExternalSignEvent(Object source) {
    super(source);
  }
}
