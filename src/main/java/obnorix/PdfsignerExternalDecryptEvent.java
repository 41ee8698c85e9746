package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners get it through externalDecrypt.
 */
public class PdfsignerExternalDecryptEvent extends EventObject {
  public String operationId;
  public String algorithm;
  public String pars;
  public String encryptedData;
  public String data;

  PdfsignerExternalDecryptEvent(Object source) {
    super(source);
  }
}
