package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor; it reaches listeners through the externalSign callback.
 */
public class PdfsignerExternalSignEvent extends EventObject {
  public String operationId;
  public String hashAlgorithm;
  public String pars;
  public String data;
  public String signedData;

  PdfsignerExternalSignEvent(Object source) {
    super(source);
  }
}
